/*
 * Holds one RecyclerView reference, fixed at construction, with no behavior of its own.
 */
package app.core;

import androidx.recyclerview.widget.RecyclerView;

public final class RecyclerViewWrapper {
    public final RecyclerView recyclerView;

    public RecyclerViewWrapper(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }
}
