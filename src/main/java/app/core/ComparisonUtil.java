/*
 * Compares two values so that null comes first.
 */
package app.core;

/** Null-safe comparison: null sorts before any value. */
public final class ComparisonUtil {
    private ComparisonUtil() {
    }

    @SuppressWarnings("unchecked")
    public static int compare(Comparable a, Comparable b) {
        // Also covers both being null, which gives 0.
        if (a == b) {
            return 0;
        }
        if (a == null) {
            return -1;
        }
        if (b == null) {
            return 1;
        }
        // With both values set, this is the values' own ordering; for example, compare(null, 3) is
        // -1 and compare(3, null) is 1.
        return a.compareTo(b);
    }
}
