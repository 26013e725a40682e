/*
 * Orders CachedFile entries by their current size on disk, largest first.
 */
package app.core;

import java.util.Comparator;

/** Sorts project list entries largest first. */
public final class SizeComparator implements Comparator<CachedFile> {
    @Override
    public int compare(CachedFile a, CachedFile b) {
        // length() is read on every comparison, and a missing file counts as 0 bytes, so it sorts
        // last.
        return Long.compare(b.file.length(), a.file.length());
    }
}
