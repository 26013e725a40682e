/*
 * Pairs a volatile state flag, visible across threads without locking, with a single-thread
 * executor, so submitted tasks run in order on one worker.
 */
package app.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs one background task at a time. state: 0 idle, 2 running, 3 cancelled.
 */
public final class TaskWorker {
    public volatile int state = 0;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
}
