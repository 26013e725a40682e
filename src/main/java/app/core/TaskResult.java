/*
 * An immutable record of a task's state, built through the three factories. Only the constructor
 * can pair arbitrary data with an error, so callers that use the factories get data only on
 * loading and success and a Throwable only on error.
 */
package app.core;

/**
 * State of a background task: loading, then success with data or error with a Throwable.
 */
public final class TaskResult {
    /** Order matters: callers switch on the ordinal (0 success, 1 error, 2 loading). */
    public enum Status {
        SUCCESS, ERROR, LOADING
    }

    public final Status status;
    public final Object data;
    public final Throwable error;

    /**
     * Any combination of status, data and error is accepted here; the factories below fix the
     * pairing.
     */
    public TaskResult(Status status, Object data, Throwable error) {
        this.status = status;
        this.data = data;
        this.error = error;
    }

    public static TaskResult loading(Object data) {
        return new TaskResult(Status.LOADING, data, null);
    }

    public static TaskResult success(Object data) {
        return new TaskResult(Status.SUCCESS, data, null);
    }

    /**
     * Data is always null on error, so observers must not read it.
     */
    public static TaskResult error(Throwable error) {
        return new TaskResult(Status.ERROR, null, error);
    }

    /** True once the task has finished, either way. */
    public boolean isReady() {
        return status != Status.LOADING;
    }
}
