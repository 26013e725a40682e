/*
 * Sends back presses to the most recently added enabled callback, or runs a supplied fallback
 * Runnable when none is enabled. Callbacks are kept in a deque, and adding one binds it to its
 * owner's lifecycle and gives it a hook that recounts the enabled callbacks. On API 33 and later,
 * a platform back-invoked callback is built up front. Once a platform dispatcher is assigned, that
 * callback is registered or unregistered whenever the deque switches between having and not having
 * an enabled callback.
 */
package app.core;

import android.os.Build;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import java.util.Iterator;
import java.util.ListIterator;

public final class OnBackPressedDispatcher {
    public final Runnable fallbackAction;
    public final CallbackDeque callbacks;
    /**
     * A callback chosen ahead of a press. When set, handleOnBackPressed uses it instead of
     * searching the deque, and every press clears it.
     */
    public BackCallback pendingCallback;
    public OnBackInvokedCallback platformCallback;
    public OnBackInvokedDispatcher platformDispatcher;

    /**
     * Whether platformCallback is currently registered, so each change registers or unregisters it
     * only once.
     */
    public boolean registered;
    /**
     * The last computed "any callback enabled" value, and the platform callback is updated only
     * when this value flips.
     */
    public boolean enabledState;

    public OnBackPressedDispatcher(Runnable fallback) {
        this.fallbackAction = fallback;
        this.callbacks = new CallbackDeque();
        if (Build.VERSION.SDK_INT >= 33) {
            OnBackInvokedCallback backCallback;
            // API 34 and later wire four handler objects into the callback, while API 33 wraps a
            // single action handler in an adapter.
            if (Build.VERSION.SDK_INT >= 34) {
                backCallback = BackCallbacksApi34.createCallback(
                    new BackEventHandler(this, 0),
                    new BackEventHandler(this, 1),
                    new BackActionHandler(this, 0),
                    new BackActionHandler(this, 1)
                );
            } else {
                BackActionHandler adapter = new BackActionHandler(this, 2);
                backCallback = new CallbackAdapter(1, adapter);
            }
            this.platformCallback = backCallback;
        }
    }

    public final void handleOnBackPressed() {
        BackCallback target = this.pendingCallback;
        if (target == null) {
            CallbackDeque callbackQueue = this.callbacks;
            // Walks backwards from the tail so the newest enabled callback wins. For example, if A
            // (enabled), B (disabled) and C (enabled) were added in that order, C is chosen.
            ListIterator iter = callbackQueue.listIterator(callbackQueue.count());
            while (true) {
                if (!iter.hasPrevious()) {
                    target = null;
                    break;
                }
                Object prev = iter.previous();
                BackCallback candidate = (BackCallback) prev;
                if (candidate.enabled) {
                    target = (BackCallback) prev;
                    break;
                }
            }
        }
        // The pending callback serves one press only.
        this.pendingCallback = null;
        if (target != null) {
            target.handleOnBackPressed();
        } else {
            this.fallbackAction.run();
        }
    }

    public final void resetPending() {
        BackCallback pending = this.pendingCallback;
        if (pending == null) {
            CallbackDeque callbackQueue = this.callbacks;
            ListIterator iter = callbackQueue.listIterator(callbackQueue.size());
            while (true) {
                if (iter.hasPrevious()) {
                    Object obj = iter.previous();
                    BackCallback callback = (BackCallback) obj;
                    if (callback.enabled) {
                        pending = (BackCallback) obj;
                        break;
                    }
                } else {
                    pending = null;
                    break;
                }
            }
        }
        this.pendingCallback = null;
    }

    public final void addCallback(LifecycleHolder owner, BackCallback onBackPressedCallback) {
        Preconditions.checkNotNullParameter(owner, "owner");
        Preconditions.checkNotNullParameter(onBackPressedCallback, "onBackPressedCallback");
        LifecycleTracker lifecycle = owner.getLifecycle();
        // An owner that is already destroyed is ignored, and no lifecycle binding is created for
        // it.
        if (lifecycle.currentState == LifecycleState.DESTROYED) {
            return;
        }
        onBackPressedCallback.cancellables.add(new LifecycleCallbackBinding(this, lifecycle, onBackPressedCallback));
        this.updateEnabledCallbacks();
        // The hook is set after the first recount, so later enable changes on this callback rerun
        // updateEnabledCallbacks.
        onBackPressedCallback.enabledChangedCallback = new MethodReference(0, this, OnBackPressedDispatcher.class, "updateEnabledCallbacks", "updateEnabledCallbacks()V", 0, 0, 0);
    }

    public final void updatePlatformCallback(boolean hasEnabled) {
        OnBackInvokedDispatcher dispatcher = this.platformDispatcher;
        if (dispatcher != null) {
            OnBackInvokedCallback callback = this.platformCallback;
            if (callback != null) {
                if (hasEnabled && !this.registered) {
                    BackInvokedApi33.registerCallback(dispatcher, callback);
                    this.registered = true;
                } else if (!hasEnabled && this.registered) {
                    BackInvokedApi33.unregisterCallback(dispatcher, callback);
                    this.registered = false;
                }
            }
        }
    }

    public final void updateEnabledCallbacks() {
        boolean wasEnabled = this.enabledState;
        boolean anyEnabled = false;
        CallbackDeque callbacks = this.callbacks;
        label_break: {
            Iterator it;
            // The loop stops at the first enabled callback, and anyEnabled stays false for an
            // empty deque or one where no callback is enabled.
            if (callbacks == null || !callbacks.isEmpty()) {
                it = callbacks.iterator();
                do {
                    if (!it.hasNext()) break label_break;
                } while (!((BackCallback) it.next()).enabled);
                anyEnabled = true;
            }
        }
        this.enabledState = anyEnabled;
        // Platform registration changes only when this aggregate flips, and only on API 33 and
        // later.
        if (anyEnabled != wasEnabled) {
            if (Build.VERSION.SDK_INT >= 33) {
                this.updatePlatformCallback(anyEnabled);
            }
        }
    }
}
