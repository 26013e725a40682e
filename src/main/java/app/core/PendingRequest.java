package app.core;

/**
 * A request that MultiHolder.submit wraps for its RequestQueue.
 */
public interface PendingRequest {
}
