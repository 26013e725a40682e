/*
 * Wraps one FirebaseAnalytics instance, obtained from the context at construction, and forwards
 * events and user properties to it unchanged.
 */
package app.core;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * The app's analytics logger: named events with their parameters.
 */
public final class Analytics {
    public final FirebaseAnalytics firebaseAnalytics;
    /** Whether the owned products were reported in this process, and how many there were. */
    public boolean productsReported;
    /**
     * Both report fields live only in memory, so each new process starts with productsReported
     * false and a count of 0.
     */
    public int reportedProductCount;

    public Analytics(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public void logEvent(String name, Bundle params) {
        firebaseAnalytics.logEvent(name, params);
    }

    public void setUserProperty(String name, String value) {
        firebaseAnalytics.setUserProperty(name, value);
    }
}
