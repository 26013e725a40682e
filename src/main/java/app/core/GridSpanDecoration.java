/*
 * Overrides the attach callback of a RecyclerView: when the view has both a GridAdapter and a
 * GridLayoutManager, it casts them and reaches the throw below; any other combination returns
 * without effect.
 */
package app.core;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public final class GridSpanDecoration extends RecyclerViewCallback {
    @Override
    public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
        if (recyclerView.getAdapter() instanceof GridAdapter
                && recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            GridAdapter adapter = (GridAdapter) recyclerView.getAdapter();
            GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            // always fails with a NullPointerException
            throw null;
        }
    }
}
