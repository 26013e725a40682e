/*
 * Layout params that add two public anchor fields, anchorIndex and anchorOffset, to
 * RecyclerLayoutParams.
 */
package app.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public final class ExtendedLayoutParams2 extends RecyclerLayoutParams {

    public int anchorIndex;

    public int anchorOffset;

    public ExtendedLayoutParams2(Context c, AttributeSet attrs) {
        super(c, attrs);
    }

    /**
     * Only this constructor sets anchorIndex to -1. The other constructors do not assign either
     * anchor field here.
     */
    public ExtendedLayoutParams2(int width, int height) {
        super(width, height);
        anchorIndex = -1;
        anchorOffset = 0;
    }

    public ExtendedLayoutParams2(ViewGroup.MarginLayoutParams source) {
        super(source);
    }

    public ExtendedLayoutParams2(ViewGroup.LayoutParams source) {
        super(source);
    }

}
