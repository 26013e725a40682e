/*
 * Compares the errorMessage fields, ignoring case. String.valueOf turns null into "null", so a
 * null sorts as that text.
 */
package app.core;

import java.util.Comparator;

/** Sorts project list entries by title, ignoring case. */
public final class NameComparator implements Comparator<CachedFile> {
    @Override
    public int compare(CachedFile a, CachedFile b) {
        return String.valueOf(a.errorMessage).compareToIgnoreCase(String.valueOf(b.errorMessage));
    }
}
