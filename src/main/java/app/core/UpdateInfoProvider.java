/*
 * Read by UpdatePolicy, which takes from it the priority, the update type, network availability
 * and the days since the last offer.
 */
package app.core;

/**
 * What is known about an available app update, for deciding whether to offer it.
 */
public interface UpdateInfoProvider {
    boolean isNetworkAvailable(int type);

    int getVersionCode();

    int getPriority();

    /** 2 when the update applies to this device, else 1. */
    int getUpdateType();

    /** Whole days since the update was last offered, -1 when never. */
    Integer getDaysSinceCheck();
}
