/*
 * Tracks one item view's adapter positions, state flag bits, payloads and recycling count.
 * Positions use -1 for unset. offsetPosition shifts them while keeping the values from before the
 * first shift, and resetInternal puts positions and most state back to their defaults. The is*
 * methods each test one bit of flags, and setIsRecyclable keeps a nesting counter that controls
 * the bit isRecyclable reads.
 */
package app.core;

import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.WeakHashMap;

/**
 * A ViewHolder describes an item view and metadata about its place within the RecyclerView.
 */
public abstract class ViewHolder {
    public final View itemView;

    public RecyclerView recyclerView;
    public WeakReference viewReference;

    /**
     * Every position field uses -1 to mean not set.
     */
    public int position = -1;
    public int oldPosition = -1;
    public long itemId = -1L;
    public int pendingPosition = -1;
    public int preLayoutPosition = -1;

    /**
     * Bits read in this class: 1 isBound, 2 needsUpdate, 4 isInvalid, 8 isRemoved, 0x10 blocks
     * recycling, 0x20 wasReturnedFromScrap, 0x80 shouldIgnore, 0x100 isTmpDetached, 0x200
     * undefined adapter position in toString, 0x400 suppresses payloads.
     */
    public int flags;
    public static final List EMPTY_PAYLOADS = Collections.EMPTY_LIST;
    public ViewHolder shadowedHolder = null;
    public ViewHolder shadowingHolder = null;
    public ArrayList unmodifiedPayloads = null;
    public List fullUpdatePayloads = null;

    /**
     * Counts setIsRecyclable(false) calls not yet matched by a true call; it never goes below 0.
     */
    public int recyclableCount = 0;

    public ScrapInfo scrapInfo = null;
    public boolean inChangeScrap = false;
    public int pinnedCount = 0;
    public int prefetchIndex = -1;

    public ViewHolder(final View itemView) {
        if (itemView == null) {
            throw new IllegalArgumentException("itemView may not be null");
        }
        this.itemView = itemView;
    }

    public final void addFlags(int flags) {
        this.flags = flags | this.flags;
    }

    public final int getLayoutPosition() {
        // Once offsetPosition has recorded a pre-layout position, that position takes priority.
        return preLayoutPosition == -1 ? position : preLayoutPosition;
    }

    /**
     * Returns fullUpdatePayloads only when bit 0x400 is clear and unmodifiedPayloads has entries;
     * otherwise it returns the shared empty list.
     */
    public final List getUnmodifiedPayloads() {
        if ((flags & 0x400) == 0) {
            ArrayList payloads = this.unmodifiedPayloads;
            if (payloads != null && payloads.size() != 0) {
                // there are non-null payloads
                return fullUpdatePayloads;
            }
        }
        return EMPTY_PAYLOADS;
    }

    public final boolean isAttachedToTransitionOverlay() {
        // True when the view sits in a parent other than the owning RecyclerView.
        return itemView.getParent() != null && itemView.getParent() != recyclerView;
    }

    public final boolean isBound() {
        return (flags & 1) != 0;
    }

    public final boolean isInvalid() {
        return (flags & 4) != 0;
    }

    public final boolean isRecyclable() {
        // The holder is recyclable only when bit 0x10 is clear and the view has no transient
        // state.
        if ((flags & 0x10) == 0) {
            WeakHashMap map = ViewCacheHolder.cache;
            if (!itemView.hasTransientState()) {
                return true;
            }
        }
        return false;
    }

    public final boolean isRemoved() {
        return (flags & 8) != 0;
    }

    public final boolean isScrap() {
        return scrapInfo != null;
    }

    public final boolean isTmpDetached() {
        return (flags & 0x100) != 0;
    }

    public final boolean needsUpdate() {
        return (flags & 2) != 0;
    }

    /**
     * The first shift saves position into oldPosition and preLayoutPosition. From position 3,
     * offsetPosition(2, false) gives oldPosition 3, preLayoutPosition 3 and position 5; a later
     * offsetPosition(1, true) then gives preLayoutPosition 4 and position 6.
     */
    public final void offsetPosition(int offset, boolean applyToPreLayout) {
        if (oldPosition == -1) {
            oldPosition = position;
        }
        if (preLayoutPosition == -1) {
            preLayoutPosition = position;
        }
        if (applyToPreLayout) {
            preLayoutPosition += offset;
        }
        position += offset;
        // Marks the layout params dirty; the cast requires ItemLayoutParams.
        if (itemView.getLayoutParams() != null) {
            ((ItemLayoutParams) itemView.getLayoutParams()).dirty = true;
        }
    }

    /**
     * itemView, recyclerView, scrapInfo, pendingPosition and inChangeScrap are left as they are;
     * the payload list is emptied in place instead of being dropped.
     */
    public final void resetInternal() {
        flags = 0;
        position = -1;
        oldPosition = -1;
        itemId = -1L;
        preLayoutPosition = -1;
        recyclableCount = 0;
        shadowedHolder = null;
        shadowingHolder = null;
        if (unmodifiedPayloads != null) {
            unmodifiedPayloads.clear();
        }
        flags &= ~0x400;
        pinnedCount = 0;
        prefetchIndex = -1;
        RecyclerView.clearNestedRecyclerViewIfNotNested(this);
    }

    public final void setIsRecyclable(boolean recyclable) {
        // Example: false, false raises the count to 2 and sets bit 0x10 on the first call; true,
        // true lowers it to 0 and clears the bit on the last. An unmatched true drives it to -1,
        // which is clamped back to 0 and logged.
        recyclableCount = recyclable ? recyclableCount - 1 : recyclableCount + 1;
        if (recyclableCount < 0) {
            recyclableCount = 0;
            Log.e("View", "isRecyclable decremented below 0: "
                            + "unmatched pair of setIsRecyable() calls for " + this);
        } else if (!recyclable && recyclableCount == 1) {
            flags |= 0x10;
        } else if (recyclable && recyclableCount == 0) {
            flags &= ~0x10;
        }
    }

    public final boolean shouldIgnore() {
        return (flags & 0x80) != 0;
    }

    public final boolean wasReturnedFromScrap() {
        return (flags & 0x20) != 0;
    }

    @Override
    public final String toString() {
        // Anonymous classes have an empty simple name, so they print as ViewHolder.
        String className = getClass().isAnonymousClass() ? "ViewHolder" : getClass().getSimpleName();
        StringBuilder sb = new StringBuilder(className + "{" + Integer.toHexString(hashCode()) + " position=" + position
                + " id=" + itemId + ", oldPos=" + oldPosition + ", pLpos:" + preLayoutPosition);
        if (isScrap()) {
            sb.append(" scrap ");
            sb.append(inChangeScrap ? "[changeScrap]" : "[attachedScrap]");
        }
        if (isInvalid()) {
            sb.append(" invalid");
        }
        if (!isBound()) {
            sb.append(" unbound");
        }
        if ((flags & 2) != 0) {
            sb.append(" update");
        }
        if (isRemoved()) {
            sb.append(" removed");
        }
        if (shouldIgnore()) {
            sb.append(" ignored");
        }
        if (isTmpDetached()) {
            sb.append(" tmpDetached");
        }
        if (!isRecyclable()) {
            sb.append(" not recyclable(" + recyclableCount + ")");
        }
        if ((flags & 0x200) != 0 || isInvalid()) {
            sb.append(" undefined adapter position");
        }
        if (itemView.getParent() == null) {
            sb.append(" no parent");
        }
        return sb.append("}").toString();
    }
}
