/*
 * Blocks the caller until a background task completes or a timeout passes, then returns or throws
 * depending on the task's final state. Completion is signalled through a latch handed to a
 * completion listener. That listener runs on a shared single-thread executor, which discards
 * rejected work and is shut down by a JVM shutdown hook.
 */
package app.core;

import android.os.Looper;

import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicLong;

public abstract class TaskAwaiter {
    public static final ExecutorService EXECUTOR;

    static {
        CountingThreadFactory threadFactory = new CountingThreadFactory(new AtomicLong(1));

        ThreadPoolExecutor threadPool = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue(), threadFactory, new ThreadPoolExecutor.DiscardPolicy());
        ExecutorService executor = Executors.unconfigurableExecutorService(threadPool);

        Runtime.getRuntime().addShutdownHook(new Thread(new ExecutorShutdownHook(executor), "Crashlytics Shutdown Hook for awaitEvenIfOnMainThread task continuation executor"));

        EXECUTOR = executor;
    }

    public static void awaitTask(BackgroundTask task) throws InterruptedException, TimeoutException {
        CountDownLatch countDownLatch = new CountDownLatch(1);
        task.addOnCompleteListener(EXECUTOR, new AudioCallback(25, countDownLatch));

        if (Looper.getMainLooper() == Looper.myLooper()) {
            // The main thread waits at most 3 seconds and other threads wait at most 4. The task
            // state below, not the latch, decides the outcome.
            countDownLatch.await(3000L, TimeUnit.MILLISECONDS);
        }
        else {
            countDownLatch.await(4000L, TimeUnit.MILLISECONDS);
        }

        // The order of the checks matters: success first, then cancellation, then a completed
        // failure wrapped in IllegalStateException. A task still incomplete after the wait yields
        // TimeoutException.
        if (task.isSuccessful()) {
            task.getResult();
        }
        else if (task.canceled) {
            throw new CancellationException("Task is already canceled");
        }
        else if (task.isComplete()) {
            throw new IllegalStateException(task.getException());
        }
        else {
            throw new TimeoutException();
        }
    }
}
