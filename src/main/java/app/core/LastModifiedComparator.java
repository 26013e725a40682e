/*
 * Orders CachedFile entries by their file's modification time, comparing b to a so that larger
 * times come first.
 */
package app.core;

import java.util.Comparator;

/** Sorts project list entries newest first. */
public final class LastModifiedComparator implements Comparator<CachedFile> {
    @Override
    public int compare(CachedFile a, CachedFile b) {
        // A file that does not exist reports 0, so it sorts last.
        return Long.compare(b.file.lastModified(), a.file.lastModified());
    }
}
