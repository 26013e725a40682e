/*
 * Immutable holder of a value and its status. The factory methods decide which of data and error
 * is filled.
 */
package app.core;

/**
 * A loaded value with its state: loading, loaded (data) or failed (error).
 */
public final class Resource<T> {

    public enum Status {
        SUCCESS, ERROR, LOADING
    }

    public final Status status;
    public final T data;
    public final Throwable error;

    public Resource(Status status, T data, Throwable error) {
        this.status = status;
        this.data = data;
        this.error = error;
    }

    public static <T> Resource<T> success(T data) {
        // A success carries data and no error; the data itself may be null.
        return new Resource<>(Status.SUCCESS, data, null);
    }

    public static <T> Resource<T> error(Throwable error) {
        // An error carries no data, so observers lose the last value when a load fails.
        return new Resource<>(Status.ERROR, null, error);
    }

    public static <T> Resource<T> loading(T data) {
        // A loading result may carry the previous data so it can still be shown meanwhile.
        return new Resource<>(Status.LOADING, data, null);
    }

    public boolean isLoading() {
        return status == Status.LOADING;
    }
}
