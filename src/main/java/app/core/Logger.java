/*
 * Static-only wrapper over Crashlytics. Every method reports in the same way, so the names differ
 * only at their call sites.
 */
package app.core;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * The app's crash reporter: records a caught Throwable as a non-fatal report.
 */
public final class Logger {

    private Logger() {
    }

    public static void log(Throwable t) {
        // Firebase must be initialized before the first call, otherwise getInstance throws.
        FirebaseCrashlytics.getInstance().recordException(t);
    }

    public static void logError(Throwable t) {
        log(t);
    }

    public static void logException(Throwable t) {
        log(t);
    }

    public static void report(Throwable t) {
        log(t);
    }
}
