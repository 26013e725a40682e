/*
 * Runs once-per-process start-up through a singleton: the first init call writes the preference
 * defaults, and every later call returns at once.
 */
package app.core;

import com.alvomex.GarudaApplication;

/**
 * The start-up work a screen needs even when the app was started on it: the preference defaults
 * are written once per process.
 */
public final class Startup {
    public static final Startup INSTANCE = new Startup();

    private boolean done;

    private Startup() {
    }

    public synchronized void init() {
        if (done) {
            return;
        }
        // done is set before the call, so if setDefaultValues throws, a later init does not try
        // again.
        done = true;
        AppPreferenceManager.setDefaultValues(GarudaApplication.getAppContext());
    }
}
