/*
 * Eager singleton that wraps Firebase Remote Config, sets the app's defaults when it is created
 * and fetches on start.
 */
package app.core;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * The app's remote config, with the app's own defaults (PreferenceDefaults) for keys that no
 * fetched config holds.
 */
public final class RemoteConfigHolder {
    public static final RemoteConfigHolder instance = new RemoteConfigHolder();

    public final FirebaseRemoteConfig remoteConfig;

    private RemoteConfigHolder() {
        remoteConfig = FirebaseRemoteConfig.getInstance();
        // The defaults are set once, when the singleton is first used, so reads made before any
        // fetch still get values.
        remoteConfig.setDefaultsAsync(PreferenceDefaults.defaults);
    }

    /** Fetches the current config and makes it active. */
    public void start() {
        // The returned task is not observed. If the fetch fails, the active config stays as it
        // was.
        remoteConfig.fetchAndActivate();
    }
}
