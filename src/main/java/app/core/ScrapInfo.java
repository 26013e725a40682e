/*
 * Keeps a recycling list's item holders for reuse, in a plain list.
 */
package app.core;

import java.util.ArrayList;

/**
 * Item holders a recycling list keeps for reuse.
 */
public final class ScrapInfo {
    public final ArrayList<ItemHolder> cachedViews = new ArrayList<>();

    public void removeCachedViewAt(int index) {
        // remove(int) shifts the later holders down, and index must be in range.
        cachedViews.remove(index);
    }
}
