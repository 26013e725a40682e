/*
 * Wraps a PurchaseCallback in a Binder object, which can be passed across a binder call, and keeps
 * the callback for handling the answer.
 */
package app.core;

import android.os.Binder;

/**
 * The binder a billing request hands to the billing service for its answer.
 */
public final class PurchaseCallbackStub extends Binder {
    public final PurchaseCallback callback;

    public PurchaseCallbackStub(PurchaseCallback callback) {
        this.callback = callback;
    }
}
