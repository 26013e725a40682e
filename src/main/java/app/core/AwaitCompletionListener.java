/*
 * Routes a completion signal to an ErrorCallback. A non-null error goes straight to onError.
 * Otherwise, when waitForThread is set, a helper thread runs a PreviewStartTask that is given the
 * task and a one-count latch, and the caller blocks on that latch for up to two seconds. The
 * stored TaskResult is then reported through onSuccess. Interrupts during the wait do not shorten
 * it, and the interrupt flag is restored afterwards.
 */
package app.core;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class AwaitCompletionListener implements CompletionListener {

    public final AwaitableTask task;
    public final ErrorCallback completion;
    public final boolean waitForThread;
    public final TaskResult result;

    public AwaitCompletionListener(AwaitableTask task, ErrorCallback completion,
                                   boolean waitForThread, TaskResult result) {
        this.task = task;
        this.completion = completion;
        this.waitForThread = waitForThread;
        this.result = result;
    }

    @Override
    public final void onComplete(final Exception err) {
        ErrorCallback completion = this.completion;
        if (err != null) {
            completion.onError(err);
            return;
        }
        // When waitForThread is false, success is reported at once and no thread is started.
        if (waitForThread) {
            AwaitableTask task = this.task;
            CountDownLatch wait = new CountDownLatch(1);
            new Thread(new PreviewStartTask(22, task, wait)).start();
            // Wait up to two seconds, restoring the interrupt flag afterwards if interrupted.
            boolean interrupted = false;
            try {
                long remainingNanos = TimeUnit.SECONDS.toNanos(2L);
                long deadline = System.nanoTime() + remainingNanos;
                while (true) {
                    try {
                        // await returns false on timeout instead of throwing, and either outcome
                        // leaves the loop, so onSuccess runs even if the latch never reached zero.
                        wait.await(remainingNanos, TimeUnit.NANOSECONDS);
                        break;
                    } catch (InterruptedException e) {
                        // The remaining time is recomputed from the fixed deadline, so repeated
                        // interrupts cannot stretch the total wait past two seconds. A negative
                        // remainder makes the next await return immediately.
                        remainingNanos = deadline - System.nanoTime();
                        interrupted = true;
                    }
                }
            } finally {
                if (interrupted) {
                    // Catching InterruptedException cleared the flag, so it is set again here for
                    // callers further up the stack.
                    Thread.currentThread().interrupt();
                }
            }
        }
        TaskResult result = this.result;
        completion.onSuccess(result);
    }

}
