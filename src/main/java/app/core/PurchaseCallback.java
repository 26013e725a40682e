/*
 * A mutable record with no behaviour of its own; callers read and write every field directly.
 */
package app.core;

/**
 * Completes the future of one billing request; done is set once the request has ended. tag,
 * future and cancellationFuture are dropped when the future is completed.
 */
public final class PurchaseCallback {
    public boolean done;
    public Object tag;
    public WeakCompleterFuture future;
    public Object cancellationFuture;
}
