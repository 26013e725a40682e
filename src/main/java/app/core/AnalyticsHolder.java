/*
 * A lazily made, process-wide singleton whose only content is an Analytics logger built on the
 * application context.
 */
package app.core;

import android.content.Context;

/**
 * Holds the one analytics logger of the process.
 */
public final class AnalyticsHolder {
    private static AnalyticsHolder instance;

    /** The Analytics logger. */
    public final Object analytics;

    private AnalyticsHolder(Context context) {
        analytics = new Analytics(context.getApplicationContext());
    }

    /**
     * Synchronized so that concurrent first callers create only one holder; later calls ignore
     * their context argument.
     */
    public static synchronized AnalyticsHolder get(Context context) {
        if (instance == null) {
            instance = new AnalyticsHolder(context);
        }
        return instance;
    }
}
