/*
 * Writes the prepared preview's duration to the debug log under the StopTimerFragment tag, and
 * does nothing else.
 */
package app.core;

import android.media.MediaPlayer;
import android.util.Log;

/**
 * Prepared listener of the stop-timer preview player. The fragment prepares the player
 * synchronously and seeks right after, so nothing waits for this callback; it only logs.
 */
public final class PlaybackPreparedListener implements MediaPlayer.OnPreparedListener {
    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.d("StopTimerFragment", "Preview prepared, duration " + mp.getDuration() + " ms");
    }
}
