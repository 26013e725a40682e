/*
 * LinearLayoutManager that scrolls to a position through a ContextScroller and sizes extra layout
 * space from the owner's RecyclerView along the stored orientation.
 */
package app.core;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public final class SmoothScrollLayoutManager extends LinearLayoutManager {
    public final ListContainer owner;
    public final int orientation;

    public SmoothScrollLayoutManager(ListContainer owner, int context, int orientation) {
        super(context);
        this.owner = owner;
        this.orientation = orientation;
    }

    @Override
    public final void s0(RecyclerView recyclerView, int position) {
        // The scroller uses the RecyclerView's context, and its target is set before t0 receives
        // it.
        ScrollerBase contextScroller = new ContextScroller(recyclerView.getContext());
        contextScroller.targetPosition = position;
        t0(contextScroller);
    }

    @Override
    public final void v0(RecyclerState state, int[] extraLayoutSpace) {
        // Orientation 0 fills both slots with the owner's width and any other value with its
        // height; a 1080-pixel-wide view gives {1080, 1080}.
        if (orientation == 0) {
            extraLayoutSpace[0] = owner.recyclerView.getWidth();
            extraLayoutSpace[1] = owner.recyclerView.getWidth();
        }
        else {
            extraLayoutSpace[0] = owner.recyclerView.getHeight();
            extraLayoutSpace[1] = owner.recyclerView.getHeight();
        }
    }
}
