/*
 * Mutable pair of ints, left and top. The two-argument constructor stores a position and a length
 * there for toString, while readBounds overwrites them with an item view's left and top
 * coordinates.
 */
package app.core;

import android.view.View;

public final class SpanRange {
    public final int kind;
    public int left;
    public int top;
    public static final SpanRange EMPTY = new SpanRange(0, 0);

    public SpanRange(int kind) {
        this.kind = kind;
    }

    public SpanRange(int position, int length) {
        this.kind = 0;
        this.left = position;
        this.top = length;
    }

    public void readBounds(ItemHolder holder) {
        View view = holder.itemView;
        left = view.getLeft();
        top = view.getTop();
        view.getRight();
        view.getBottom();
    }

    public String toString() {
        switch (kind) {
            case 0:
                // Only kind 0 prints its fields. For example, new SpanRange(3, 5) builds
                // "SpanRange[position = 3, length = " and passes 5 and "]" to
                // MessageBuilder.format.
                return MessageBuilder.format(new StringBuilder().append(SpanRange.class.getSimpleName()).append("[position = ").append(left).append(", length = "), top, "]");
            default:
                return super.toString();
        }
    }
}
