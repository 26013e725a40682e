/*
 * Queues tasks and hands them one at a time to a backing executor, so they never overlap even when
 * that executor is a thread pool.
 */
package app.core;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/**
 * Runs submitted tasks one after another on a backing executor.
 */
public final class SerialExecutor {
    private final Executor backing;
    private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    private Runnable active;

    public SerialExecutor(Executor backing) {
        this.backing = backing;
    }

    public synchronized void submit(Runnable task) {
        // Each task is wrapped so that the next one is scheduled when it ends, even if it throws.
        tasks.add(() -> {
            try {
                task.run();
            } finally {
                scheduleNext();
            }
        });
        // A task starts here only when nothing is running; otherwise the finally block of the
        // running task starts the next one.
        if (active == null) {
            scheduleNext();
        }
    }

    private synchronized void scheduleNext() {
        // active becomes null when the queue is empty, which lets the next submit start work
        // again. Both methods lock the same object.
        active = tasks.poll();
        if (active != null) {
            backing.execute(active);
        }
    }
}
