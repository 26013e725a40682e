/*
 * A single volatile result slot, so a value set on one thread is seen by the threads that wait for
 * it.
 */
package app.core;

/**
 * The result slot of a billing request's future: null until a value is set.
 */
public final class PurchaseStateHolder {
    public volatile Object value;
}
