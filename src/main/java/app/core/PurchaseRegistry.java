/*
 * Provides the two halves of completing a billing future: a compare-and-set on
 * PurchaseStateHolder.value, then a notifyAll on the holder. The value is set before complete is
 * called, so the threads woken by it find the value.
 */
package app.core;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * Sets the result of billing request futures once and wakes the threads waiting for it.
 */
public final class PurchaseRegistry {
    public static final ValueUpdater atomicHelper = new ValueUpdater();

    private PurchaseRegistry() {
    }

    /** Wakes the threads that wait on the holder for its value. */
    public static void complete(PurchaseStateHolder holder) {
        synchronized (holder) {
            holder.notifyAll();
        }
    }

    public static final class ValueUpdater {
        /**
         * A reflective updater on the field named "value". That field must stay volatile and of
         * type Object, or this class fails to initialize.
         */
        private static final AtomicReferenceFieldUpdater<PurchaseStateHolder, Object> VALUE =
                AtomicReferenceFieldUpdater.newUpdater(PurchaseStateHolder.class, Object.class, "value");

        /** Sets the holder's value to update only if it is still expect. */
        public boolean compareAndSetValue(PurchaseStateHolder holder, Object expect, Object update) {
            // Returns false when another thread has already changed the value, so only one
            // completion wins; with expect null, the first call succeeds and every later one
            // fails.
            return VALUE.compareAndSet(holder, expect, update);
        }
    }
}
