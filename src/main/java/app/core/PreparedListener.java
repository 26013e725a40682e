/*
 * Runs once the player's session is prepared. After the loading dialog closes, autoPlay (fixed at
 * construction) decides between starting playback through togglePlayback and only refreshing the
 * controls.
 */
package app.core;

import com.alvomex.ui.player.PlayerActivity;

/**
 * Told when the player's session is prepared: closes the loading dialog and starts playing
 * when asked to, else just refreshes the controls.
 */
public final class PreparedListener {
    public final PlayerActivity activity;
    public final boolean autoPlay;

    public PreparedListener(PlayerActivity activity, boolean autoPlay) {
        this.activity = activity;
        this.autoPlay = autoPlay;
    }

    public void onPrepared() {
        activity.dismissLoading();
        if (autoPlay) {
            activity.togglePlayback();
        } else {
            activity.refreshUi();
        }
    }
}
