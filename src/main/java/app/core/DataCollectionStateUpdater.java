/*
 * Runnable that stores a new default data-collection flag on the analytics service, logs how the
 * change compares with the state before, and then asks the client wrapper to refresh.
 */
package app.core;

import j$.util.Objects;

public final class DataCollectionStateUpdater implements Runnable {
    public final ClientWrapper analytics;
    public final boolean enabled;

    public DataCollectionStateUpdater(ClientWrapper clientWrapper, boolean z) {
        this.enabled = z;
        Objects.requireNonNull(clientWrapper);
        this.analytics = clientWrapper;
    }

    @Override
    public final void run() {
        ClientWrapper clientWrapper = this.analytics;
        AppContext appContext = (AppContext) clientWrapper.service;
        // This is captured before the default changes, so the checks below can compare the
        // effective state before and after.
        boolean wasEnabled = appContext.isDataCollectionEnabled();
        Boolean bool = appContext.defaultDataCollection;
        boolean z = false;
        // A null default counts as false here, so previouslySet is true only when TRUE is stored.
        boolean previouslySet = bool != null && appContext.defaultDataCollection;
        boolean z2 = this.enabled;
        appContext.defaultDataCollection = z2;
        if (previouslySet == z2) {
            EventLog eventLog = appContext.eventLog;
            AppContext.ensureInitialized(eventLog);
            eventLog.verbose.logWithValue(z2, "Default data collection state already set to");
        }
        // This warns when the effective state did not move, or when it differs from the new
        // default read as a boolean. For example, storing false while isDataCollectionEnabled
        // stays true hits the first case and logs (false, true).
        if (appContext.isDataCollectionEnabled() == wasEnabled
                || appContext.isDataCollectionEnabled() != (appContext.defaultDataCollection != null && appContext.defaultDataCollection.booleanValue() ? true : z)) {
            EventLog eventLog = appContext.eventLog;
            AppContext.ensureInitialized(eventLog);
            eventLog.warning.logWithValues("Default data collection is different than actual status", z2, wasEnabled);
        }
        // This runs after both log checks, so the refresh sees the new default already stored.
        clientWrapper.refreshState();
    }
}
