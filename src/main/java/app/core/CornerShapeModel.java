/*
 * Immutable set of four corner values, plus a shared zero-size fixed corner in ZERO.
 */
package app.core;

public final class CornerShapeModel {
    public static final FixedCornerSize ZERO = new FixedCornerSize(0.0f);
    public final CornerValue topLeft;
    public final CornerValue topRight;
    public final CornerValue bottomRight;
    public final CornerValue bottomLeft;

    /**
     * Parameters run topLeft, bottomLeft, topRight, bottomRight, unlike the field order, so
     * callers must pass bottomLeft second.
     */
    public CornerShapeModel(CornerValue topLeft, CornerValue bottomLeft, CornerValue topRight, CornerValue bottomRight) {
        this.topLeft = topLeft;
        this.topRight = topRight;
        this.bottomRight = bottomRight;
        this.bottomLeft = bottomLeft;
    }
}
