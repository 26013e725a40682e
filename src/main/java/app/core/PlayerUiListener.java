/*
 * Receives playback state changes and refreshes the player's controls, unless the activity is
 * already destroyed.
 */
package app.core;

import com.alvomex.ui.player.PlayerActivity;

/**
 * Brings the player's controls up to date when the playback changes state on its own (played
 * to the end).
 */
public final class PlayerUiListener {
    public final PlayerActivity activity;

    public PlayerUiListener(PlayerActivity activity) {
        this.activity = activity;
    }

    public void onStateChanged(int state) {
        if (activity.destroyed) {
            return;
        }
        // For state 10 the progress ticker is also removed, so no update is left pending.
        if (state == 10) {
            activity.seekBar.removeCallbacks(activity.progressTask);
        }
        activity.refreshUi();
    }
}
