/*
 * Two singleton bounds for the ends of a range: sign 0 is positive infinity and any other sign is
 * negative infinity. Against any other bound, positive infinity compares greater and negative
 * infinity compares smaller; against itself each is equal, checked by identity. Positive infinity
 * can only close a range and negative infinity can only open one, and the other direction throws
 * AssertionError.
 */
package app.core;

public final class Infinity extends Bound {
    public static final Infinity positiveInfinity;
    public static final Infinity negativeInfinity;
    public final int sign;

    static {
        positiveInfinity = new Infinity(0);
        negativeInfinity = new Infinity(1);
    }

    public Infinity(int sign) {
        this.sign = sign;
    }

    @Override
    public int compareWith(Bound bound) {
        switch (sign) {
            case 0:
                return (bound == this) ? 0 : 1;
            default:
                return (bound == this) ? 0 : -1;
        }
    }

    @Override
    public void appendOpen(StringBuilder builder) {
        switch (sign) {
            case 0:
                throw new AssertionError();
            default:
                builder.append("(-\u221e");
        }
    }

    @Override
    public void appendClose(StringBuilder builder) {
        switch (sign) {
            case 0:
                builder.append("+\u221e)");
                break;
            default:
                throw new AssertionError();
        }
    }

    @Override
    public int compareTo(Object other) {
        // Same result as compareWith; an argument that is not a Bound throws ClassCastException
        // from the cast.
        switch (sign) {
            case 0:
                return ((Bound) other == this) ? 0 : 1;
            default:
                return ((Bound) other == this) ? 0 : -1;
        }
    }

    @Override
    public int hashCode() {
        switch (sign) {
            case 0:
                return System.identityHashCode(this);
            default:
                return System.identityHashCode(this);
        }
    }

    @Override
    public String toString() {
        switch (sign) {
            case 0:
                return "+\u221e";
            default:
                return "-\u221e";
        }
    }
}
