/*
 * Holds only the final reference to the PurchaseStateHolder; it has no logic of its own.
 */
package app.core;

/**
 * The future a billing request's callback completes; delegate holds its result.
 */
public final class WeakCompleterFuture {
    public final PurchaseStateHolder delegate;

    public WeakCompleterFuture(PurchaseStateHolder delegate) {
        this.delegate = delegate;
    }
}
