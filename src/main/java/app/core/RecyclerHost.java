/*
 * Holds the parts of a recycling list that adapter updates touch: the ViewGroup, a child list that
 * skips hidden views, the holder cache, the layout callback and the change flags. Each item view
 * carries its holder in RecyclerLayoutParams, so getChildViewHolderInt reads the holder straight
 * off the view. The update code sets the flags, the next layout pass reads them, and requestLayout
 * asks for that pass.
 */
package app.core;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * The state of a recycling item list that ProjectStore's adapter-update kinds work on: the item
 * views (hidden ones are kept apart), the cached holders, the layout that is told about item
 * changes, and the flags of the next layout pass.
 */
public final class RecyclerHost {
    public final ViewGroup view;
    public final ChildList mChildHelper;
    public final ScrapInfo mRecycler = new ScrapInfo();
    public final State mState = new State();
    /**
     * Null until a layout is attached, so callers must check it before reporting changes.
     */
    public LayoutCallback mLayout;
    public boolean mItemsChanged;
    public boolean mItemsAddedOrRemoved;

    public RecyclerHost(ViewGroup view) {
        this.view = view;
        this.mChildHelper = new ChildList(view);
    }

    /** The holder of an item view, from its layout params (null for no view). */
    public static ItemHolder getChildViewHolderInt(View child) {
        // Throws ClassCastException if the view's params are not RecyclerLayoutParams, so every
        // item view must carry them.
        return child == null ? null : ((RecyclerLayoutParams) child.getLayoutParams()).viewHolder;
    }

    public void requestLayout() {
        view.requestLayout();
    }

    /** The item views of the list; hidden views (kept only for animations) are not counted. */
    public static final class ChildList {
        public final ViewGroup group;
        public final ArrayList<View> hiddenViews = new ArrayList<>();

        public ChildList(ViewGroup group) {
            this.group = group;
        }

        public int childCount() {
            // Hidden views are still children of the group, so they are subtracted here. Every
            // view in hiddenViews must also be a child of the group, or the count comes out too
            // low.
            return group.getChildCount() - hiddenViews.size();
        }

        /** The index-th view that is not hidden, or null. */
        public View childAt(int index) {
            // i walks all children, while seen counts only the visible ones. Example: for children
            // A, H, B with H hidden and index 1, A is seen as 0, H is skipped and B is returned.
            // The cost is the child count times the size of the hidden list.
            for (int i = 0, seen = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (!hiddenViews.contains(child)) {
                    if (seen == index) {
                        return child;
                    }
                    seen++;
                }
            }
            return null;
        }
    }

    /** The layout of the list, told which item ranges changed. */
    public interface LayoutCallback {
        void onItemsAdded(int positionStart, int itemCount);

        void onItemsRemoved(int positionStart, int itemCount);

        void onItemsUpdated(int positionStart, int itemCount);

        void onItemsMoved(int from, int to);
    }

    public static final class State {
        public boolean mStructureChanged;
    }
}
