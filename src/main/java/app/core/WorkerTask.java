/*
 * run calls the request and turns its outcome into a code and a value. It then resets the worker's
 * state and only after that calls the callback, once per run.
 */
package app.core;

import java.util.concurrent.Callable;

/**
 * Runs a task's request on its worker and hands the outcome to the callback: code 0 with the
 * result, or 1 with the Throwable. The worker goes back to idle afterwards.
 */
public final class WorkerTask implements Runnable {
    public final TaskWorker worker;
    public final Callable<Object> request;
    public final ResultCallback callback;

    public WorkerTask(TaskWorker worker, Callable<Object> request, ResultCallback callback) {
        this.worker = worker;
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void run() {
        Object result;
        int code;
        try {
            result = request.call();
            code = 0;
        } catch (Throwable t) {
            result = t;
            code = 1;
        }
        // Reset before the callback, so the callback already sees the worker idle and can hand it
        // new work.
        worker.state = 0;
        callback.onResult(code, result);
    }
}
