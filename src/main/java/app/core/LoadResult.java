/*
 * Immutable result record whose factory methods fix which fields are set for each status.
 */
package app.core;

/**
 * Outcome of a background load: status 0 loading, 1 done with data, 2 failed with error.
 */
public final class LoadResult {
    public final int status;
    public final Object data;
    public final Throwable error;

    public LoadResult(int status, Object data, Throwable error) {
        this.status = status;
        this.data = data;
        this.error = error;
    }

    /**
     * Unlike error, loading keeps the data it is given.
     */
    public static LoadResult loading(Object data) {
        return new LoadResult(0, data, null);
    }

    public static LoadResult success(Object data) {
        return new LoadResult(1, data, null);
    }

    /**
     * Data is always null here, so callers check status before reading data.
     */
    public static LoadResult error(Throwable error) {
        return new LoadResult(2, null, error);
    }

    public boolean isLoading() {
        return status == 0;
    }
}
