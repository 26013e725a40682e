/*
 * A Runnable posted by the player whose kind picks the job; neither job does anything once the
 * activity is destroyed.
 */
package app.core;

import android.view.View;

import com.alvomex.ui.player.PlayerActivity;

/**
 * The player's posted jobs. Kind 0: hides the big play button while playing (shows it
 * otherwise); kind 1: moves the progress on and comes back at the next whole second while
 * playing.
 */
public final class PlayerTask implements Runnable {
    public final PlayerActivity activity;
    public final int kind;

    public PlayerTask(PlayerActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        final PlayerActivity activity = this.activity;
        if (activity.destroyed) {
            return;
        }
        switch (kind) {
            case 0:
                activity.playPauseButton.setVisibility(activity.isPlaying() ? View.INVISIBLE : View.VISIBLE);
                break;
            case 1: {
                final long position = activity.updateProgress();
                if (activity.isPlaying()) {
                    // Waits until the next whole second of position: at 3400 ms the delay is 600,
                    // so the time changes on the boundary. When playback stops, the loop ends with
                    // a refresh of the controls.
                    activity.seekBar.postDelayed(this, 1000 - position % 1000);
                } else {
                    activity.refreshUi();
                }
                break;
            }
        }
    }
}
