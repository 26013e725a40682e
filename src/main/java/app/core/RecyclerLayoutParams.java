/*
 * Layout params that every item view carries: they link the view to its holder and flag whether
 * its decoration insets need measuring.
 */
package app.core;

import android.view.ViewGroup;

/**
 * Layout params of an item view in a recycling list: its holder, and whether its decoration
 * insets must be measured again.
 */
public class RecyclerLayoutParams extends ViewGroup.MarginLayoutParams {
    public ItemHolder viewHolder;
    /**
     * Starts true, so the insets of a new view are measured on its first pass.
     */
    public boolean insetsDirty = true;

    public RecyclerLayoutParams(int width, int height) {
        super(width, height);
    }
}
