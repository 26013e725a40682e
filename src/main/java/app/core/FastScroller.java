/*
 * Draws fast-scroll thumbs and tracks over a RecyclerView as an item decoration, fading them in
 * and hiding them again after a delay. The constructor sizes the drawables, hooks a show/hide
 * animator and a scroll listener, then registers itself with the view. setState drives visibility:
 * any non-zero state calls show. Leaving the dragging state, or entering the visible state, posts
 * the shared hide runnable after a delay. onDrawOver paints only while animationState is non-zero,
 * using the thumb centers and lengths held in public fields; the two hit tests read the same
 * fields to decide whether a touch lands on a thumb.
 */
package app.core;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public final class FastScroller extends RecyclerView.ItemDecoration {

    /**
     * Values for animationState. show cancels a running animation when the state is HIDING and
     * does nothing when it is VISIBLE.
     */
    private static final int NONE = 0;
    private static final int VISIBLE = 1;
    private static final int HIDING = 3;

    /**
     * Values for state, where zero means hidden; setState picks a different hide delay for each.
     */
    private static final int STATE_VISIBLE = 1;
    private static final int STATE_DRAGGING = 2;
    private static final int HIDE_DELAY_AFTER_VISIBLE_MS = 1500;
    private static final int HIDE_DELAY_AFTER_DRAGGING_MS = 1200;
    public static final int[] PRESSED_STATE_SET = {
            android.R.attr.state_pressed
    };
    public static final int[] EMPTY_STATE_SET = new int[] {};

    /**
     * Taken from the constructor's defaultHeight argument.
     */
    public final int margin;
    /**
     * Posted to the RecyclerView to hide the bars. setState removes any pending copy before
     * posting, so its delayed posts never stack.
     */
    public final IndexedRunnable hideScrollbarRunnable;
    public RecyclerView recyclerView;
    public final StateListDrawable horizontalThumbDrawable;
    public final StateListDrawable verticalThumbDrawable;
    public final Drawable horizontalTrackDrawable;
    public final Drawable verticalTrackDrawable;
    public int viewWidth = 0;
    public int viewHeight = 0;
    public boolean hasVerticalScrollbar = false;
    public boolean hasHorizontalScrollbar = false;
    public int state = NONE;
    public int previousState = NONE;
    /**
     * Two-element arrays shaped like getScrollOffset's scrollbarRange, where index 1 minus index 0
     * is the scrollbar length.
     */
    public final int[] horizontalRange = new int[2];
    public final int[] verticalRange = new int[2];
    /**
     * Its animated value runs between 0 and 1; show restarts it from whatever value it currently
     * holds.
     */
    public final ValueAnimator showHideAnimator = ValueAnimator.ofFloat(0f, 1f);
    public int animationState = NONE;
    public float horizontalDragX;
    public float verticalDragY;
    public int horizontalThumbWidth;
    public final int horizontalThumbHeight;
    public final int verticalThumbWidth;
    public final int verticalTrackWidth;
    public final int horizontalTrackHeight;
    public int verticalThumbHeight;
    /**
     * Thumb edges are derived as the center minus or plus half the thumb length, both in the hit
     * tests and in onDrawOver.
     */
    public int verticalThumbCenterY;
    public int horizontalThumbCenterX;
    public final int minimumRange;

    /**
     * Maps a drag along the scrollbar to a content scroll delta, scaling the drag by (viewLength -
     * thumbLength) / scrollbar length. Example: range {0,100}, viewLength 1000, thumbLength 100,
     * drag from 10 to 30 gives 20 / 100 * 900 = 180. From position 0 the target 180 is below 900,
     * so 180 is returned; from position 800 the target would be 980, so 0 is returned.
     */
    public static int getScrollOffset(float startCoord, float endCoord,
            int[] scrollbarRange, int viewLength, int viewScrollPosition, int thumbLength) {
        final int scrollbarLength = scrollbarRange[1] - scrollbarRange[0];
        // A zero-length range would divide by zero, so no scroll is reported.
        if (scrollbarLength == 0) {
            return 0;
        }
        final int dragOffset = (int) ((endCoord - startCoord) / scrollbarLength * (viewLength - thumbLength));
        final int absoluteOffset = viewScrollPosition + dragOffset;
        // Targets outside 0 to viewLength - thumbLength are dropped rather than clamped, so a drag
        // past either end produces no movement.
        return absoluteOffset < viewLength - thumbLength && absoluteOffset >= 0 ? dragOffset : 0;
    }

    public FastScroller(
            RecyclerView recyclerView,
            StateListDrawable verticalThumbDrawable,
            Drawable verticalTrackDrawable,
            StateListDrawable horizontalThumbDrawable,
            Drawable horizontalTrackDrawable,
            int defaultWidth,
            int defaultHeight,
            int scrollbarMinimumRange) {
        hideScrollbarRunnable = new IndexedRunnable(9, this);
        FastScrollerScrollListener scrollListener = new FastScrollerScrollListener(this);
        this.verticalThumbDrawable = verticalThumbDrawable;
        this.verticalTrackDrawable = verticalTrackDrawable;
        this.horizontalThumbDrawable = horizontalThumbDrawable;
        this.horizontalTrackDrawable = horizontalTrackDrawable;
        // Each vertical size is the larger of defaultWidth and the drawable's intrinsic width.
        verticalThumbWidth = Math.max(defaultWidth, verticalThumbDrawable.getIntrinsicWidth());
        verticalTrackWidth = Math.max(defaultWidth, verticalTrackDrawable.getIntrinsicWidth());
        horizontalThumbHeight = Math.max(defaultWidth, horizontalThumbDrawable.getIntrinsicWidth());
        horizontalTrackHeight = Math.max(defaultWidth, horizontalTrackDrawable.getIntrinsicWidth());
        this.margin = defaultHeight;
        this.minimumRange = scrollbarMinimumRange;
        verticalThumbDrawable.setAlpha(255);
        verticalTrackDrawable.setAlpha(255);
        showHideAnimator.addListener(new FastScrollerAnimatorListener(this));
        showHideAnimator.addUpdateListener(new IndexedUpdateListener(3, this));
        // When the field already matches the argument, including when both are null, the
        // constructor returns here and nothing is attached.
        RecyclerView previousRecyclerView = this.recyclerView;
        if (previousRecyclerView == recyclerView) {
            return;
        }
        // Removes this decoration, its touch-listener entry, a scroll listener and the pending
        // hide runnable from the previously held view.
        if (previousRecyclerView != null) {
            // Detach from the previously attached RecyclerView
            ArrayList itemDecorations = previousRecyclerView.mItemDecorations;
            RecyclerView.LayoutManager layoutManager = previousRecyclerView.mLayout;
            if (layoutManager != null) {
                layoutManager.assertNotInLayoutOrScroll("Cannot remove item decoration during a scroll  or layout");
            }
            itemDecorations.remove(this);
            // Once no decorations are left, the old view is set to skip drawing only when its
            // overscroll mode is OVER_SCROLL_NEVER.
            if (itemDecorations.isEmpty()) {
                previousRecyclerView.setWillNotDraw(previousRecyclerView.getOverScrollMode() == View.OVER_SCROLL_NEVER);
            }
            // Insets and layout are refreshed so the old view no longer reserves space for the
            // removed decoration.
            previousRecyclerView.markItemDecorInsetsDirty();
            previousRecyclerView.requestLayout();
            RecyclerView currentRecyclerView = this.recyclerView;
            currentRecyclerView.mOnItemTouchListeners.remove(this);
            if (currentRecyclerView.mInterceptingOnItemTouchListener == this) {
                currentRecyclerView.mInterceptingOnItemTouchListener = null;
            }
            ArrayList arrayList = this.recyclerView.mScrollListeners;
            if (arrayList != null) {
                arrayList.remove(scrollListener);
            }
            this.recyclerView.removeCallbacks(hideScrollbarRunnable);
        }
        // The view is stored first, because the following registrations go through the field.
        this.recyclerView = recyclerView;
        recyclerView.addItemDecoration(this);
        this.recyclerView.mOnItemTouchListeners.add(this);
        this.recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * The old state is compared before it is overwritten on the last line, so each move into or
     * out of STATE_DRAGGING is detected once.
     */
    public final void setState(int state2) {
        // Starting a drag shows the pressed thumb and cancels any pending hide, so the bar stays
        // up while it is held.
        if (state2 == STATE_DRAGGING && this.state != STATE_DRAGGING) {
            verticalThumbDrawable.setState(PRESSED_STATE_SET);
            recyclerView.removeCallbacks(hideScrollbarRunnable);
        }
        // State 0 only requests a redraw; every other state fades the bars in.
        if (state2 == 0) {
            recyclerView.invalidate();
        } else {
            show();
        }
        // This drag check comes first, so going from 2 to 1 hides after 1200 ms, not the 1500 ms
        // of the branch below.
        if (this.state == STATE_DRAGGING && state2 != STATE_DRAGGING) {
            verticalThumbDrawable.setState(EMPTY_STATE_SET);
            recyclerView.removeCallbacks(hideScrollbarRunnable);
            recyclerView.postDelayed(hideScrollbarRunnable, HIDE_DELAY_AFTER_DRAGGING_MS);
        } else if (state2 == STATE_VISIBLE) {
            recyclerView.removeCallbacks(hideScrollbarRunnable);
            recyclerView.postDelayed(hideScrollbarRunnable, HIDE_DELAY_AFTER_VISIBLE_MS);
        }
        this.state = state2;
    }

    /**
     * y must fall in the bottom band that is horizontalThumbHeight pixels tall, and x must be
     * within half the thumb width of its center. Example: with center 200 and width 80, x from 160
     * to 240 is a hit.
     */
    public final boolean isInvHz(float x, float y) {
        if (y >= this.viewHeight - this.horizontalThumbHeight) {
            int i = this.horizontalThumbCenterX;
            int i2 = this.horizontalThumbWidth;
            return x >= ((float) (i - (i2 / 2))) && x <= ((float) ((i2 / 2) + i));
        }
        return false;
    }

    public final boolean isInvVt(float x, float y) {
        // Layout direction 1 is right-to-left, where the vertical bar is drawn at the left edge,
        // so the x test measures from 0 there.
        if (recyclerView.getLayoutDirection() == 1) {
            if (x <= this.verticalThumbWidth / 2) {
                int i = this.verticalThumbCenterY;
                int i2 = this.verticalThumbHeight;
                return y >= ((float) (i - (i2 / 2))) && y <= ((float) ((i2 / 2) + i));
            }
            return false;
        }
        if (x >= this.viewWidth - this.verticalThumbWidth) {
            int i3 = this.verticalThumbCenterY;
            int i4 = this.verticalThumbHeight;
            return y >= ((float) (i3 - (i4 / 2))) && y <= ((float) ((i4 / 2) + i3));
        }
        return false;
    }

    @Override
    public final void onDrawOver(Canvas canvas, RecyclerView parent) {
        // A size change only records the new size and resets the state to hidden, drawing nothing
        // this frame. setState(NONE) calls invalidate, so the next frame is drawn with the new
        // size.
        if (viewWidth != recyclerView.getWidth() || viewHeight != recyclerView.getHeight()) {
            viewWidth = recyclerView.getWidth();
            viewHeight = recyclerView.getHeight();
            setState(NONE);
            return;
        }
        // Bars are painted only while the animator reports them visible or fading.
        if (animationState != 0) {
            if (hasVerticalScrollbar) {
                final int i = viewWidth - verticalThumbWidth;
                final int y = verticalThumbCenterY - (verticalThumbHeight / 2);
                verticalThumbDrawable.setBounds(0, 0, verticalThumbWidth, verticalThumbHeight);
                verticalTrackDrawable.setBounds(0, 0, verticalTrackWidth, viewHeight);
                // Right-to-left: the track is drawn at x 0. The thumb is then mirrored by moving
                // right by its width and flipping x, so it still lands between 0 and its width.
                // The flip and the move are undone in reverse order.
                if (this.recyclerView.getLayoutDirection() == 1) {
                    verticalTrackDrawable.draw(canvas);
                    canvas.translate(verticalThumbWidth, y);
                    canvas.scale(-1.0f, 1.0f);
                    verticalThumbDrawable.draw(canvas);
                    canvas.scale(-1.0f, 1.0f);
                    canvas.translate(-verticalThumbWidth, -y);
                } else {
                    // Left-to-right: both drawables are shifted to the right edge. The shifts are
                    // reversed afterwards, so later drawing on this canvas starts from the
                    // original origin.
                    canvas.translate(i, 0.0f);
                    verticalTrackDrawable.draw(canvas);
                    canvas.translate(0.0f, y);
                    verticalThumbDrawable.draw(canvas);
                    canvas.translate(-i, -y);
                }
            }
            if (hasHorizontalScrollbar) {
                // startX is a position of the track
                final int startX = viewHeight - horizontalThumbHeight;
                // startY is a position of the thumb
                final int startY = horizontalThumbCenterX - (horizontalThumbWidth / 2);
                horizontalThumbDrawable.setBounds(0, 0, horizontalThumbWidth, horizontalThumbHeight);
                horizontalTrackDrawable.setBounds(0, 0, viewWidth, horizontalTrackHeight);
                // The canvas moves down to the bottom band, then across to the thumb's left edge;
                // a single call undoes both moves.
                canvas.translate(0.0f, startX);
                horizontalTrackDrawable.draw(canvas);
                canvas.translate(startY, 0.0f);
                horizontalThumbDrawable.draw(canvas);
                canvas.translate(-startY, -startX);
            }
        }
    }

    /**
     * Starts a 500 ms fade-in from the animator's current value. A running hide is cancelled first
     * and then falls through into the NONE case. When the state is already VISIBLE, nothing
     * restarts.
     */
    public final void show() {
        switch (animationState) {
            case HIDING:
                showHideAnimator.cancel();
            case NONE:
                animationState = VISIBLE;
                showHideAnimator.setFloatValues(((Float) showHideAnimator.getAnimatedValue()).floatValue(), 1.0f);
                showHideAnimator.setDuration(500L);
                showHideAnimator.setStartDelay(0L);
                showHideAnimator.start();
            default:
        }
    }
}
