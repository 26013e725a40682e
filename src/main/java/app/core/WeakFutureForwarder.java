/*
 * Future that forwards listeners, waits, completion checks and toString to a FutureDelegate, while
 * holding its owner only through a weak reference. When a cancel succeeds and the owner is still
 * reachable, the owner's callback and listener are cleared and its result is set to null.
 * Cancellation is reported by checking whether the delegate's value is a Cancellation.
 */
package app.core;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Future which holds a weak reference to its owner and clears the owner when it is cancelled.
 */
public final class WeakFutureForwarder<R> implements FutureResult<R> {
    public final WeakReference<FutureOwner<? super R>> ownerRef;
    public final FutureDelegate<R> delegate = new FutureDelegate<>(this);

    public WeakFutureForwarder(FutureOwner<? super R> owner) {
        ownerRef = new WeakReference<>(owner);
    }

    @Override
    public final void addListener(Runnable listener, Executor executor) {
        delegate.addListener(listener, executor);
    }

    @Override
    public final boolean cancel(boolean mayInterruptIfRunning) {
        // The owner is read before cancelling so it stays strongly reachable through the cleanup
        // below. A failed cancel leaves it untouched.
        var owner = ownerRef.get();
        boolean cancelled = delegate.cancel(mayInterruptIfRunning);
        if (cancelled && owner != null) {
            owner.callback = null;
            owner.listener = null;
            owner.result.set(null);
        }

        return cancelled;
    }

    @Override
    public final R get() throws InterruptedException {
        return delegate.get();
    }

    @Override
    public final R get(long timeout, TimeUnit unit) throws InterruptedException, TimeoutException {
        return delegate.get(timeout, unit);
    }

    @Override
    public final boolean isCancelled() {
        return delegate.value instanceof Cancellation;
    }

    @Override
    public final boolean isDone() {
        return delegate.isDone();
    }

    @Override
    public final String toString() {
        return delegate.toString();
    }
}
