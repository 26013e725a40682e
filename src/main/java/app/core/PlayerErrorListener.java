/*
 * Turns a failed open into feedback for the user: the loading dialog closes and the error is
 * logged every time, and only a live activity also gets a toast and a refresh of its controls.
 */
package app.core;

import android.widget.Toast;

import com.alvomex.ui.player.PlayerActivity;

/**
 * Reports a file the player could not open: logs it and shows the reason.
 */
public final class PlayerErrorListener {
    public final PlayerActivity activity;

    public PlayerErrorListener(PlayerActivity activity) {
        this.activity = activity;
    }

    public void onError(Throwable error) {
        activity.dismissLoading();
        Logger.logError(error);
        // Once the activity is destroyed, it can no longer show a toast or update its views, so
        // only the logging above is done.
        if (activity.destroyed) {
            return;
        }
        // Some throwables have no message, so toString() supplies at least the class name.
        final String message = error.getMessage() != null ? error.getMessage() : error.toString();
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        activity.refreshUi();
    }
}
