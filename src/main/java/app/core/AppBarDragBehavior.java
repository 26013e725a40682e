/*
 * Lets the user drag an AppBarLayout header with a finger and flings it when the finger lifts. On
 * a down event, g decides whether a drag may start and records the pointer and its starting y. It
 * then claims the gesture once a move passes the touch slop. The method r shifts the header by
 * each move's delta through the subclass's setTopAndBottomOffset, and on up it posts an
 * OverScroller fling as a FlingTask. Both methods share lastMotionY, activePointerId, isDragging
 * and velocityTracker, so g must see the down event before r handles moves.
 */
package app.core;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

import java.lang.ref.Reference;
import java.util.WeakHashMap;

// Drag and fling handling for an AppBarLayout header inside a CoordinatorLayout.
public abstract class AppBarDragBehavior extends OffsetBehavior
{
    /**
     * Y of the last handled event for the active pointer; each move's delta is measured from it.
     */
    public int lastMotionY;
    /**
     * -1 means no pointer is tracked, the same value that down and cancel write through
     * MotionEvent.INVALID_POINTER_ID.
     */
    public int activePointerId = -1;
    /**
     * -1 until the first event reaches g, which then reads the scaled slop once.
     */
    public int touchSlop = -1;
    public boolean isDragging;

    /**
     * Obtained when a drag starts, fed events, and recycled and set to null when the gesture ends
     * by up or cancel.
     */
    public VelocityTracker velocityTracker;
    /**
     * Removed from the header before each new fling is set up.
     */
    public FlingTask flingRunnable;
    /**
     * Created on the first up event and reused afterwards.
     */
    public OverScroller scroller;

    public AppBarDragBehavior() {}

    public AppBarDragBehavior(int value) {
        super(value);
    }

    public abstract int getTopAndBottomOffset();

    public abstract int setTopAndBottomOffset(CoordinatorLayout parent, View header, int newOffset, int minOffset, int maxOffset);

    @Override
    public final boolean g(CoordinatorLayout parent, View header, MotionEvent ev) {
        if (touchSlop < 0) {
            touchSlop = ViewConfiguration.get(parent.getContext()).getScaledTouchSlop();
        }
        // Once dragging, a move intercepts only past the slop: with slop 8 and lastMotionY 100, y
        // 110 gives 10 > 8, so lastMotionY becomes 110 and true is returned.
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && isDragging) {
            if (activePointerId == -1)
                return false;
            final int pointerIndex = ev.findPointerIndex(activePointerId);
            if (pointerIndex == -1)
                return false;
            final int y = (int) ev.getY(pointerIndex);
            if (Math.abs(y - lastMotionY) > touchSlop) {
                lastMotionY = y;
                return true;
            }
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Each down clears the old pointer, which is set again only if this down can start a
            // drag.
            activePointerId = ev.INVALID_POINTER_ID;
            final int x = (int) ev.getX();
            final int y = (int) ev.getY();
            // The referent of p is treated as the scrolling child; when p is null the child check
            // is skipped and parent.o alone decides.
            AppBarLayout.BaseBehavior etor = (AppBarLayout.BaseBehavior) this;
            final Reference scrollingChildRef = etor.p;
            boolean canDrag;
            check: {
                if (scrollingChildRef != null) {
                    final View scrollingChild = (View) scrollingChildRef.get();
                    // no drag while the tracked scrolling child is gone, hidden or can still scroll up
                    if (scrollingChild == null || !scrollingChild.isShown() || scrollingChild.canScrollVertically(-1)) {
                        canDrag = false;
                        break check;
                    }
                }
                canDrag = parent.o(header, x, y);
            }
            isDragging = canDrag;
            if (isDragging) {
                lastMotionY = y;
                activePointerId = ev.getPointerId(0);
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                }
                // Touching during a running fling stops it and claims the gesture at once,
                // returning before the down reaches the tracker.
                if (scroller != null && !scroller.isFinished()) {
                    scroller.abortAnimation();
                    return true;
                }
            }
        }
        // Events that are not intercepted are recorded so that the up event can compute a fling
        // velocity.
        if (velocityTracker != null) {
            velocityTracker.addMovement(ev);
        }
        return false;
    }

    @Override
    public final boolean r(CoordinatorLayout parent, View header, MotionEvent ev) {
        boolean handled = false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                final int activePointerIndex = ev.findPointerIndex(activePointerId);
                if (activePointerIndex == -1) {
                    return false;
                }
                final int y = (int) ev.getY(activePointerIndex);
                // Positive dy means the finger moved up; lastMotionY 300 and y 280 give dy 20, so
                // an offset of -50 is asked to become -70, within minus the down nested scroll
                // range to 0.
                int dy = lastMotionY - y;
                lastMotionY = y;
                int minOffset = -((AppBarLayout) header).getDownNestedScrollRange();

                setTopAndBottomOffset(parent, header, getTopAndBottomOffset() - dy, minOffset, 0);

                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // Tracking moves to the other finger: index 1 if index 0 lifted, else index 0,
                // with y rounded by adding 0.5 before the cast.
                final int newIndex = ev.getActionIndex() == 0 ? 1 : 0;
                activePointerId = ev.getPointerId(newIndex);
                lastMotionY = (int) (ev.getY(newIndex) + 0.5F);
                break;
            }
            case MotionEvent.ACTION_UP:
                if (velocityTracker != null) {
                    velocityTracker.addMovement(ev);
                    velocityTracker.computeCurrentVelocity(1000);
                    float yvel = velocityTracker.getYVelocity(activePointerId);
                    AppBarLayout abl = (AppBarLayout) header;
                    // The fling runs on the y axis only, from the current offset, bounded by minus
                    // the total scroll range and 0.
                    int minOffset = -abl.getTotalScrollRange();
                    if (flingRunnable != null) {
                        header.removeCallbacks(flingRunnable);
                        flingRunnable = null;
                    }
                    if (scroller == null) {
                        scroller = new OverScroller(header.getContext());
                    }
                    scroller.fling(0, getCurrentOffset(),
                            0, Math.round(yvel), 0, 0, minOffset, 0);
                    // When the fling still has distance to cover, FlingTask runs it on animation
                    // frames; otherwise etor.z is called at once, followed by abl.d when abl.t is
                    // set.
                    if (scroller.computeScrollOffset()) {
                        flingRunnable = new FlingTask(this, parent, header, 0);
                        // reading the holder initializes it before the fling is posted
                        WeakHashMap cache = ViewCacheHolder.cache;
                        header.postOnAnimation(flingRunnable);
                    } else {
                        AppBarLayout.BaseBehavior etor = (AppBarLayout.BaseBehavior) this;
                        etor.z(parent, abl);
                        if (abl.t) {
                            abl.d(abl.e(AppBarLayout.BaseBehavior.x(parent)));
                        }
                    }
                    // Keeps the return value true for this up even though isDragging is cleared
                    // just below.
                    handled = true;
                }
                // an up event ends the gesture like a cancel does
            case MotionEvent.ACTION_CANCEL:
                isDragging = false;
                activePointerId = ev.INVALID_POINTER_ID;
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            default:
                break;
        }
        if (velocityTracker != null) {
            velocityTracker.addMovement(ev);
        }
        return isDragging || handled;
    }

}
