/*
 * Listens for the system's becoming-noisy broadcast and pauses a playing session, then stops the
 * progress ticker and refreshes the controls. Registration happens in the constructor, so creating
 * an instance is enough to hook it up.
 */
package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.alvomex.ui.player.PlayerActivity;

/**
 * Pauses the player when its sound would suddenly come out of the speaker (headphones
 * unplugged). Registers itself for the activity; the activity unregisters it when destroyed.
 */
public final class PlayerEventReceiver extends BroadcastReceiver {
    public final PlayerActivity activity;

    public PlayerEventReceiver(PlayerActivity activity) {
        this.activity = activity;
        activity.registerReceiver(this, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action check ignores other broadcasts, and the isPlaying check leaves an already
        // paused player untouched.
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction()) && activity.isPlaying()) {
            activity.playSession.playback.pause();
            // Removing the posted progress task means no pending progress update runs after the
            // pause.
            activity.seekBar.removeCallbacks(activity.progressTask);
            activity.refreshUi();
        }
    }
}
