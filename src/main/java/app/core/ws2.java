/*
 * Wraps an ss2 future that is built around this object, and forwards listener registration, get,
 * isDone and toString to it. The sr2 callback is held only through a WeakReference, so this
 * wrapper does not keep it reachable. When cancel succeeds and the callback still exists, its a
 * and b are set to null and c.i(null) is called.
 */
package app.core;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class ws2 implements oa2 {
    public final ss2 l = new ss2(this);
    public final WeakReference k;

    public ws2(sr2 callback) {
        this.k = new WeakReference<>(callback);
    }

    @Override
    public final void b(Runnable runnable, Executor executor) {
        this.l.b(runnable, executor);
    }

    @Override
    public final boolean cancel(boolean z) {
        sr2 callback = (sr2) this.k.get();
        // The inner future is cancelled first; the callback fields are cleared only when that
        // succeeded and the callback has not been collected.
        boolean cancel = this.l.cancel(z);
        if (!cancel || callback == null) {
            return cancel;
        }
        callback.a = null;
        callback.b = null;
        callback.c.i(null);
        return true;
    }

    @Override
    public final Object get() throws InterruptedException {
        return this.l.get();
    }

    @Override
    public final Object get(long timeout, TimeUnit timeUnit) throws InterruptedException, TimeoutException {
        return this.l.get(timeout, timeUnit);
    }

    @Override
    public final boolean isCancelled() {
        // Cancellation is judged by the type of the inner future's k field rather than by a stored
        // flag.
        return this.l.k instanceof kc2;
    }

    @Override
    public final boolean isDone() {
        return this.l.isDone();
    }

    @Override
    public final String toString() {
        return this.l.toString();
    }
}
