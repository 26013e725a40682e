/*
 * Holds compile-time constants only; the private constructor prevents instances.
 */
package app.core;

/**
 * Build-wide store settings.
 */
public final class StoreConfig {
    /** The store this build is published in: 0 is Google Play, the only store the code checks for. */
    public static final int storeType = 0;

    private StoreConfig() {
    }
}
