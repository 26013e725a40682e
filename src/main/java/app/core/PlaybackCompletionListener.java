/*
 * At the end of the track, pauses through the fragment's player control. Nothing happens while the
 * fragment lacks its playback helper or media controller.
 */
package app.core;

import android.media.MediaPlayer;

/**
 * Completion listener of the stop-timer preview player: at the end of the track the pending stop
 * is cancelled and the controller shows the paused state.
 */
public final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    public final StopTimerFragment fragment;

    public PlaybackCompletionListener(StopTimerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (fragment.playbackHelper != null && fragment.mediaController != null) {
            fragment.playerControl.pause();
        }
    }
}
