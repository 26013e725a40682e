/*
 * Forwards accessibility callbacks for a view to a platform View.AccessibilityDelegate held in a,
 * which defaults to the shared plain delegate c; b is a j0 built around this object. Most methods
 * pass their arguments straight through. d hands the delegate q0's field a, and b wraps a non-null
 * node provider in af0 with tag 1 or returns null. g adds its own handling of custom actions and
 * clickable spans before and after the delegate.
 */
package app.core;

import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeProvider;

import com.alvomex.R;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class k0 {
    /**
     * Shared default delegate used by the no-arg constructor.
     */
    public static final View.AccessibilityDelegate c = new View.AccessibilityDelegate();
    public final View.AccessibilityDelegate a;
    public final j0 b;

    public k0() {
        this(c);
    }

    public k0(View.AccessibilityDelegate accessibilityDelegate) {
        this.a = accessibilityDelegate;
        this.b = new j0(this);
    }

    public boolean a(View view, AccessibilityEvent accessibilityEvent) {
        return this.a.dispatchPopulateAccessibilityEvent(view, accessibilityEvent);
    }

    public af0 b(View view) {
        AccessibilityNodeProvider accessibilityNodeProvider = this.a.getAccessibilityNodeProvider(view);
        if (accessibilityNodeProvider != null) {
            return new af0(1, accessibilityNodeProvider);
        }
        return null;
    }

    public void c(View view, AccessibilityEvent accessibilityEvent) {
        this.a.onInitializeAccessibilityEvent(view, accessibilityEvent);
    }

    public void d(View view, q0 nodeInfo) {
        this.a.onInitializeAccessibilityNodeInfo(view, nodeInfo.a);
    }

    public void e(View view, AccessibilityEvent accessibilityEvent) {
        this.a.onPopulateAccessibilityEvent(view, accessibilityEvent);
    }

    public boolean f(ViewGroup viewGroup, View view, AccessibilityEvent accessibilityEvent) {
        return this.a.onRequestSendAccessibilityEvent(viewGroup, view, accessibilityEvent);
    }

    /**
     * Lookup order: first the l0 list stored on the view under R.id.tag_accessibility_actions (a
     * missing list reads as empty), stopping at the first entry whose id matches. Next comes the
     * delegate, but only if no entry matched, the entry had no command, or its command returned
     * false. Last is the clickable-span path. Example: with entries for ids 5 and 7 and actionId 7
     * with a command, that command's true answer is returned as is.
     */
    public boolean g(View view, int actionId, Bundle bundle) {
        boolean handled = false;
        List list = (List) view.getTag(R.id.tag_accessibility_actions);
        if (list == null) {
            list = Collections.EMPTY_LIST;
        }
        int index = 0;
        while (index < list.size()) {
            l0 action = (l0) list.get(index);
            if (action.a() == actionId) {
                Class cls = action.c;
                a1 command = action.d;
                if (command != null) {
                    if (cls != null) {
                        try {
                            Object newInstance = cls.getDeclaredConstructor(new Class[0]).newInstance(new Object[0]);
                            Objects.requireNonNull(newInstance);
                            throw new ClassCastException();
                        } catch (Exception e) {
                            Log.e("A11yActionCompat", "Failed to execute command with argument class ViewCommandArgument: " + cls.getName(), e);
                        }
                    }
                    // the command still runs when its argument could not be created
                    handled = command.c(view);
                }
                break;
            }
            index++;
        }
        if (!handled) {
            handled = this.a.performAccessibilityAction(view, actionId, bundle);
        }
        // Span handling happens only for an unhandled R.id.accessibility_action_clickable_span
        // with a bundle; every other case returns here.
        if (handled || actionId != R.id.accessibility_action_clickable_span || bundle == null) {
            return handled;
        }
        // The span id defaults to -1 when missing; spans are held weakly, so one that has been
        // collected is skipped.
        int spanId = bundle.getInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", -1);
        SparseArray sparseArray = (SparseArray) view.getTag(R.id.tag_accessibility_clickable_spans);
        if (sparseArray != null) {
            Reference reference = (WeakReference) sparseArray.get(spanId);
            if (reference != null) {
                ClickableSpan clickableSpan = (ClickableSpan) reference.get();
                if (clickableSpan != null) {
                    // The span is clicked only if it is still among the ClickableSpans of the
                    // view's current accessibility text; text that is not Spanned clicks nothing
                    // and returns false.
                    CharSequence text = view.createAccessibilityNodeInfo().getText();
                    ClickableSpan[] spans = text instanceof Spanned ? ((Spanned) text).getSpans(0, text.length(), ClickableSpan.class) : null;
                    int spanIndex = 0;
                    while (true) {
                        if (spans == null || spanIndex >= spans.length) {
                            break;
                        } else if (clickableSpan.equals(spans[spanIndex])) {
                            clickableSpan.onClick(view);
                            handled = true;
                            break;
                        } else {
                            spanIndex++;
                        }
                    }
                }
            }
        }
        return handled;
    }

    public void h(View view, int eventType) {
        this.a.sendAccessibilityEvent(view, eventType);
    }

    public void i(View view, AccessibilityEvent accessibilityEvent) {
        this.a.sendAccessibilityEventUnchecked(view, accessibilityEvent);
    }
}
