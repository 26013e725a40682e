/*
 * After each completed seek, asks the fragment's media controller to redraw its progress; with no
 * controller, nothing happens.
 */
package app.core;

import android.media.MediaPlayer;

/**
 * Seek listener of the stop-timer preview player: the controller shows the new position.
 */
public final class PlaybackSeekListener implements MediaPlayer.OnSeekCompleteListener {
    public final StopTimerFragment fragment;

    public PlaybackSeekListener(StopTimerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (fragment.mediaController != null) {
            fragment.mediaController.updateProgress();
        }
    }
}
