/*
 * Range type compared by its bounds k..l. A range whose k is greater than its l is empty, and all
 * empty ranges equal one another and hash to -1, whatever their bounds.
 */
package app.core;

public final class ti0 extends ri0 {
    // Empty, since its first value is greater than its last
    public static final ti0 n = new ti0(1, 0, 1);

    @Override
    public final boolean equals(Object other) {
        if (other instanceof ti0) {
            // Bounds are compared unless both sides are empty. For example, bounds 5..2 equal n,
            // while 2..5 and 2..6 differ.
            if (!isEmpty() || !((ti0)other).isEmpty()) {
                ti0 that = (ti0)other;
                if (k != that.k || l != that.l)
                    return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        if (isEmpty())
            return -1;
        // For example, bounds 2..5 hash to 2*31+5 = 67.
        return k * 31 + l;
    }

    @Override
    public final boolean isEmpty() {
        return k > l;
    }

    @Override
    public final String toString() {
        return k + ".." + l;
    }

    public ti0(int start, int endInclusive, int initialValue) {
        super(start, endInclusive, initialValue);
    }
}
