/*
 * Tracks one list row's view, its current and pre-layout positions, bit flags and change payloads.
 * addFlags only sets bits and never clears them. offsetPosition shifts the positions and marks the
 * view's layout params so their insets are computed again.
 */
package app.core;

import android.view.View;

import java.util.List;

/**
 * One item view of a recycling list with its adapter position and state flags (2 update, 8
 * removed, 128 ignored, 1024 full rebind) and the change payloads collected for it.
 */
public final class ItemHolder {
    public final View itemView;
    public int position;
    public int preLayoutPosition;
    public int flags;
    public List<Object> payloads;
    public List<Object> readOnlyPayloads;

    public ItemHolder(View itemView, int position) {
        this.itemView = itemView;
        this.position = position;
        // Both positions start out equal.
        this.preLayoutPosition = position;
    }

    public boolean shouldIgnore() {
        return (flags & 128) != 0;
    }

    public boolean isRemoved() {
        return (flags & 8) != 0;
    }

    public void addFlags(int flags) {
        this.flags |= flags;
    }

    /** Moves the holder by offset; with applyToPreLayout the pre-layout position moves too. */
    public void offsetPosition(int offset, boolean applyToPreLayout) {
        if (applyToPreLayout) {
            preLayoutPosition += offset;
        }
        position += offset;
        // Example: a holder at 5 offset by 2 without applyToPreLayout ends at 7, while
        // preLayoutPosition stays 5.
        if (itemView.getLayoutParams() instanceof RecyclerLayoutParams) {
            ((RecyclerLayoutParams) itemView.getLayoutParams()).insetsDirty = true;
        }
    }
}
