package app.core;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.google.android.gms.common.api.Releasable;

/* Releases the target if the latch is not counted down before the timeout elapses. */
public final class ExpiryThread extends Thread
{
    // Weak so that this thread does not keep the target alive.
    public final WeakReference ref;
    public final long timeoutMs;
    public final CountDownLatch latch;
    public boolean fired;

    public ExpiryThread(Releasable obj, long timeoutMs) {
        this.ref = new WeakReference(obj);
        this.timeoutMs = timeoutMs;
        this.latch = new CountDownLatch(1);
        this.fired = false;
        // The thread starts from the constructor, so the timeout counts from construction. All
        // fields are assigned before start(), so run() sees them set.
        this.start();
    }

    @Override
    public final void run() {
        Reference r = this.ref;
        try {
            // await returns false only if the timeout passed with the count still at 1. A
            // countDown() before then skips release entirely.
            if (!latch.await(timeoutMs, TimeUnit.MILLISECONDS)) {
                Releasable rl = (Releasable) r.get();
                if (rl != null) {
                    rl.release();
                    fired = true;
                }
            }
        } catch (InterruptedException e) {
            // An interrupt counts the same as a timeout: the target is released if it is still
            // reachable.
            Releasable rl = (Releasable) r.get();
            if (rl != null) {
                rl.release();
                fired = true;
            }
        }
    }
}
