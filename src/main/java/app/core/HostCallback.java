/*
 * Immutable reference to the ComponentActivity, set once on construction.
 */
package app.core;

import androidx.activity.ComponentActivity;

/**
 * The activity a TaskHolder is attached to.
 */
public final class HostCallback {
    public final ComponentActivity activity;

    public HostCallback(ComponentActivity activity) {
        this.activity = activity;
    }
}
