/*
 * Awaits a future for a suspending caller. a returns the value at once when futureResult is
 * already done. Otherwise it builds an mj from pb1.l(continuation), attaches a listener to the
 * future and a j02 handler holding workerStatus, and returns what u() yields. Field a is the log
 * tag that pp0.h builds from "WorkerWrapper".
 */
package app.core;

import java.util.concurrent.ExecutionException;

public abstract class k02 {
    public static final String a;

    static {
        String tagWithPrefix = pp0.h("WorkerWrapper");
        zi0.i(tagWithPrefix, "tagWithPrefix(...)");
        a = tagWithPrefix;
    }

    public static final Object a(go futureResult, mo0 workerStatus, xk1 continuation) {
        if (futureResult.isDone()) {
            try {
                boolean interrupted = false;
                // An interrupt during get is remembered and get is retried; the thread's interrupt
                // flag is set again before returning or throwing.
                while (true) {
                    try {
                        Object obj = futureResult.get();
                        if (interrupted) {
                            Thread.currentThread().interrupt();
                        }
                        return obj;
                    } catch (InterruptedException ignored) {
                        interrupted = true;
                    } catch (Throwable th) {
                        if (interrupted) {
                            Thread.currentThread().interrupt();
                        }
                        throw th;
                    }
                }
            } catch (ExecutionException e) {
                // The ExecutionException wrapper is dropped, so the caller gets the future's own
                // failure.
                Throwable cause = e.getCause();
                zi0.g(cause);
                throw sneakyThrow(cause);
            }
        } else {
            mj cancellableContinuationImpl = new mj(1, pb1.l(continuation));
            cancellableContinuationImpl.v();
            futureResult.a(new me0(11, futureResult, cancellableContinuationImpl), o00.INSTANCE);
            cancellableContinuationImpl.x(new j02(workerStatus, futureResult));
            return cancellableContinuationImpl.u();
        }
    }

    // rethrows a checked throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
