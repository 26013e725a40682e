/*
 * Provides an empty static hook; a call to it returns at once and does nothing.
 */
package app.core;

/**
 * Called by BillingManager right before it connects: the call must simply return; if it throws,
 * billing setup is refused (-2043).
 */
public final class CRC {
    private CRC() {
    }

    public static void dummyMethod() {
    }
}
