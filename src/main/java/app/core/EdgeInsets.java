/*
 * Immutable left, top, right and bottom inset values, with conversion to and from the platform
 * Insets type and equality by value. The of factory returns the shared EMPTY instance whenever all
 * four sides are zero, so callers should compare with equals rather than expect a new object.
 */
package app.core;

import android.graphics.Insets;

public final class EdgeInsets {
    public static final EdgeInsets EMPTY = new EdgeInsets(0, 0, 0, 0);
    public final int bottom;
    public final int left;
    public final int right;
    public final int top;

    public EdgeInsets(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * Takes the larger value on each side separately. For example, (4,0,0,8) and (2,6,0,3) give
     * (4,6,0,8), and two all-zero inputs yield EMPTY.
     */
    public static EdgeInsets union(EdgeInsets a, EdgeInsets b) {
        return of(
                Math.max(a.left, b.left),
                Math.max(a.top, b.top),
                Math.max(a.right, b.right),
                Math.max(a.bottom, b.bottom));
    }

    public static EdgeInsets of(int left, int top, int right, int bottom) {
        if (left == 0 && top == 0 && right == 0 && bottom == 0) {
            return EMPTY;
        }
        return new EdgeInsets(left, top, right, bottom);
    }

    public static EdgeInsets fromPlatform(Insets insets) {
        return of(
                InsetsCompat.getLeft(insets),
                InsetsCompat.getTop(insets),
                InsetsCompat.getRight(insets),
                InsetsCompat.getBottom(insets));
    }

    /**
     * Builds the platform Insets through ColorStateLists.createInsets, passing the sides in left,
     * top, right, bottom order.
     */
    public final Insets toPlatform() {
        return ColorStateLists.createInsets(this.left, this.top, this.right, this.bottom);
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (other == null || EdgeInsets.class != other.getClass()) {
            return false;
        } else {
            EdgeInsets edgeInsets = (EdgeInsets) other;
            // All four sides must match; the order of the comparisons does not change the result.
            return this.bottom != edgeInsets.bottom ? false :
                    (this.left != edgeInsets.left ? false :
                            (this.right != edgeInsets.right ? false : this.top == edgeInsets.top));
        }
    }

    public final int hashCode() {
        return ((this.left * 31 + this.top) * 31 + this.right) * 31 + this.bottom;
    }

    public final String toString() {
        return "Insets{left=" + this.left + ", top=" + this.top + ", right=" + this.right + ", bottom=" + this.bottom + "}";
    }
}
