/*
 * Reports a preview player error: it logs an exception carrying the what and extra codes, shows a
 * long toast, and returns true, so MediaPlayer does not also call its completion listener.
 */
package app.core;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.Toast;

import com.alvomex.R;

/**
 * Error listener of the stop-timer preview player: the error is logged and shown, and the
 * player's own error handling (completion) is skipped.
 */
public final class PlaybackErrorListener implements MediaPlayer.OnErrorListener {
    public final StopTimerFragment fragment;

    public PlaybackErrorListener(StopTimerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.logError(new IllegalStateException("Stop timer preview error " + what + ", " + extra));
        Context context = fragment.getContext();
        // A detached fragment has no context, so no toast is shown. The application context keeps
        // the toast from holding on to the activity.
        if (context != null) {
            Toast.makeText(context.getApplicationContext(), R.string.err_mediaplayer_init_text, Toast.LENGTH_LONG).show();
        }
        return true;
    }
}
