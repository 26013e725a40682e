/*
 * Supplies accessibility behaviour chosen by the int d given at construction. With d 2, events
 * report the scroll position and range under the ScrollView class name, and g pages the view up or
 * down. With d 0 or 1, node info is initialised and its collection info is then cleared. Node info
 * for every other d adds scroll actions for the directions still open. The branches that handle d
 * 2, and any d other than 0 or 1 in the node-info method, cast the host view to NestedScrollView,
 * so such values need a NestedScrollView host.
 */
package app.core;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ScrollView;

import androidx.core.widget.NestedScrollView;

public final class wq0 extends k0 {
    /**
     * Fixed at construction; picks the branch in all three overrides.
     */
    public final int d;

    public wq0(int i) {
        this.d = i;
    }

    @Override
    public void c(View view, AccessibilityEvent accessibilityEvent) {
        switch (this.d) {
            case 2:
                super.c(view, accessibilityEvent);
                NestedScrollView nestedScrollView = (NestedScrollView) view;
                accessibilityEvent.setClassName(ScrollView.class.getName());
                // Scrollable only when the content extends past the viewport, that is, when the
                // scroll range is above zero.
                accessibilityEvent.setScrollable(nestedScrollView.getScrollRange() > 0);
                accessibilityEvent.setScrollX(nestedScrollView.getScrollX());
                accessibilityEvent.setScrollY(nestedScrollView.getScrollY());
                accessibilityEvent.setMaxScrollX(nestedScrollView.getScrollX());
                accessibilityEvent.setMaxScrollY(nestedScrollView.getScrollRange());
                return;
            default:
                super.c(view, accessibilityEvent);
                return;
        }
    }

    @Override
    public final void d(View view, q0 nodeInfo) {
        switch (this.d) {
            case 0: {
                AccessibilityNodeInfo info = nodeInfo.a;
                this.a.onInitializeAccessibilityNodeInfo(view, info);
                // Clearing collection info after the default setup keeps the node from being
                // reported as a collection.
                info.setCollectionInfo(null);
                return;
            }
            case 1: {
                AccessibilityNodeInfo info = nodeInfo.a;
                this.a.onInitializeAccessibilityNodeInfo(view, info);
                info.setCollectionInfo(null);
                return;
            }
            default: {
                AccessibilityNodeInfo info = nodeInfo.a;
                this.a.onInitializeAccessibilityNodeInfo(view, info);
                NestedScrollView nestedScrollView = (NestedScrollView) view;
                nodeInfo.j("android.widget.ScrollView");
                // A disabled view, or one whose content fits (range 0), gets no scroll actions
                // here and is not marked scrollable.
                if (nestedScrollView.isEnabled()) {
                    int scrollRange = nestedScrollView.getScrollRange();
                    if (scrollRange > 0) {
                        info.setScrollable(true);
                        // Backward actions (l0.g, l0.k) are added only when the view is scrolled
                        // below the top, and forward ones (l0.f, l0.l) only when it is short of
                        // the range end. Example: scrollY 0 with range 500 adds only the forward
                        // pair.
                        if (nestedScrollView.getScrollY() > 0) {
                            nodeInfo.b(l0.g);
                            nodeInfo.b(l0.k);
                        }
                        if (nestedScrollView.getScrollY() < scrollRange) {
                            nodeInfo.b(l0.f);
                            nodeInfo.b(l0.l);
                        }
                    }
                }
                return;
            }
        }
    }

    @Override
    public boolean g(View view, int i, Bundle bundle) {
        switch (this.d) {
            case 2:
                boolean z = true;
                // Superclass handling comes first; only actions it leaves unhandled are tried as
                // scrolls.
                if (super.g(view, i, bundle)) {
                    return true;
                }
                NestedScrollView nestedScrollView = (NestedScrollView) view;
                if (!nestedScrollView.isEnabled()) {
                    return false;
                }
                // The page height is the visible on-screen height when the view is untransformed
                // and at least partly visible; otherwise it is the full view height.
                int height = nestedScrollView.getHeight();
                Rect rect = new Rect();
                if (nestedScrollView.getMatrix().isIdentity() && nestedScrollView.getGlobalVisibleRect(rect)) {
                    height = rect.height();
                }
                // Actions 4096 and 16908346 step forward, 8192 and 16908344 step back, and any
                // other action returns false.
                if (i != 4096) {
                    if (i == 8192 || i == 16908344) {
                        // Moves back one page less the vertical padding, clamped at 0. Example:
                        // scrollY 300, height 1000 and padding 50 + 50 give 300 - 900, so the
                        // target is 0.
                        int max = Math.max(nestedScrollView.getScrollY() - (height - nestedScrollView.getPaddingBottom() - nestedScrollView.getPaddingTop()), 0);
                        if (max != nestedScrollView.getScrollY()) {
                            // The deltas lead from the current offsets to x 0 and the target y.
                            // The method returns true only when the position actually changes.
                            nestedScrollView.u(0 - nestedScrollView.getScrollX(), max - nestedScrollView.getScrollY(), true);
                            return z;
                        }
                        return false;
                    } else if (i != 16908346) {
                        return false;
                    }
                }
                // Moves forward one page, clamped at the scroll range. At the end nothing moves
                // and false is returned.
                int min = Math.min(nestedScrollView.getScrollY() + (height - nestedScrollView.getPaddingBottom() - nestedScrollView.getPaddingTop()), nestedScrollView.getScrollRange());
                if (min != nestedScrollView.getScrollY()) {
                    nestedScrollView.u(0 - nestedScrollView.getScrollX(), min - nestedScrollView.getScrollY(), true);
                } else {
                    z = false;
                }
                return z;
            default:
                return super.g(view, i, bundle);
        }
    }
}
