/*
 * A background task that opens an AviReader on the given path, wraps it in an AviPlaybackThread
 * and prepares it. It returns either the playback or the thrown error as its result. onPostExecute
 * passes that to logger on the main thread, and a cancelled task releases any playback it made.
 */
package app.core;

import android.os.AsyncTask;

import com.alvomex.av.player.AviReader;

/**
 * Opens the file given to execute and prepares its playback off the main thread, then reports
 * the playback (or the error) to logger.
 */
public final class PrepareTask extends AsyncTask<String, Void, Object> {
    public PlaySession.PrepareCallback logger;

    @Override
    protected Object doInBackground(String... paths) {
        AviReader reader = null;
        try {
            reader = new AviReader();
            reader.open(paths[0]);
            final AviPlaybackThread playback = new AviPlaybackThread(reader);
            try {
                playback.prepare();
            } catch (Throwable t) {
                playback.release();
                throw t;
            }
            return playback;
        } catch (Throwable t) {
            if (reader != null) {
                reader.release();
            }
            // Errors are returned rather than thrown, so they reach onPostExecute on the main
            // thread.
            return t;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        if (result instanceof Playback) {
            logger.onPrepared((Playback) result);
        } else {
            logger.onError((Throwable) result);
        }
    }

    @Override
    protected void onCancelled(Object result) {
        if (result instanceof Playback) {
            ((Playback) result).release();
        }
    }
}
