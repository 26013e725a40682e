/*
 * Holds the single BillingManager the app shares, created when this class is first loaded.
 */
package app.core;

/**
 * The app's one billing service; its owned-products list tells which effect packs are unlocked.
 */
public final class ServiceHub {
    public static final BillingManager instance = new BillingManager();

    private ServiceHub() {
    }
}
