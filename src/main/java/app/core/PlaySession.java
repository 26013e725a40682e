/*
 * Tracks one file opening on the main thread. The prepare task hands its result to
 * PrepareCallback, which either attaches the new Playback to this session and its surface or
 * records failure, then tells the listeners. Release can happen during preparation, so both
 * callbacks check for state 9 first. isPlaying reads the playback's state under the playback's own
 * monitor, the lock its synchronized methods hold.
 */
package app.core;

import android.os.AsyncTask;
import android.view.SurfaceHolder;

/**
 * One opening of a file in the player: the path, the surface, the listeners and, once prepared,
 * the playback. States: 1 idle, 2 path set, 3 preparing, 4 prepared, 8 failed, 9 released,
 * 10 played to the end (the playback's own state counts once it exists).
 */
public final class PlaySession {
    public Playback playback;
    public int state = 1;
    public String path;
    public SurfaceHolder surfaceHolder;
    public PreparedListener preparedListener;
    public PlayerUiListener uiListener;
    public PlayerErrorListener errorListener;
    public AsyncTask prepareTask;
    /** Where the prepare task reports to. */
    public final PrepareCallback logger = new PrepareCallback(this);

    public boolean isPlaying() {
        // A local copy, so the field changing cannot leave a null between the check and the lock.
        final Playback playback = this.playback;
        if (playback == null) {
            return false;
        }
        synchronized (playback) {
            return playback.state == 5;
        }
    }

    /**
     * Called on the main thread when the playback's state changed on its own (end of file).
     */
    public void onStateChanged(int state) {
        if (uiListener != null) {
            uiListener.onStateChanged(state);
        }
    }

    /**
     * Receives the prepare task's outcome on the main thread. A session released meanwhile
     * releases the new playback at once.
     */
    public static final class PrepareCallback {
        public final PlaySession session;

        public PrepareCallback(PlaySession session) {
            this.session = session;
        }

        public void onPrepared(Playback playback) {
            final PlaySession session = this.session;
            session.prepareTask = null;
            // Released while preparing: the session never takes this playback, so releasing it
            // here is what stops its threads and frees its reader.
            if (session.state == 9) {
                playback.release();
                return;
            }
            session.playback = playback;
            playback.session = session;
            playback.holder = session.surfaceHolder;
            // The render thread gets the surface before presenting pendingFrame, so the prepared
            // frame lands on that surface.
            playback.renderThread.setHolder(session.surfaceHolder);
            playback.renderThread.present(playback.renderThread.pendingFrame);
            // State 4 is set before the listener runs, so a listener querying the session sees it
            // prepared.
            session.state = 4;
            if (session.preparedListener != null) {
                session.preparedListener.onPrepared();
            }
        }

        public void onError(Throwable error) {
            final PlaySession session = this.session;
            session.prepareTask = null;
            // After a release no error is reported, and the state stays 9.
            if (session.state == 9) {
                return;
            }
            session.state = 8;
            if (session.errorListener != null) {
                session.errorListener.onError(error);
            }
        }
    }
}
