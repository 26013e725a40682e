/*
 * An eager singleton holding the Crashlytics instance, fetched once when the class loads and
 * exposed only as a plain Object.
 */
package app.core;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * The SDK components that the native wrappers report through.
 */
public final class AppComponents {
    public static final AppComponents instance = new AppComponents();

    /** The FirebaseCrashlytics instance. */
    public final Object crashlytics = FirebaseCrashlytics.getInstance();
}
