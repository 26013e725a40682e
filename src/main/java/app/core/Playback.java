/*
 * Drives one opened file through a ReaderThread from createPlayer and a SurfaceRenderThread. The
 * public final methods run the state machine under this object's monitor and call the onX hooks
 * only on allowed transitions. prepare must come first and off the main thread, since onPrepare
 * builds both threads; holder must be set before it. onCompletion comes from the reader and moves
 * to the main handler before changing state, then tells the session.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.alvomex.av.player.AviReader;

/**
 * Plays one opened file through a reader thread and a render thread. State numbers: 1 idle,
 * 4 prepared, 5 playing, 6 paused, 7 stopped, 9 released, 10 played to the end. The state and
 * the player are guarded by this object's monitor; subclasses add their work in the onX hooks.
 */
public abstract class Playback {
    public final AviReader decoder;
    public ReaderThread player;
    public SurfaceRenderThread renderThread;
    public SurfaceHolder holder;
    public int state = 1;
    public PlaySession session;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public Playback(AviReader decoder) {
        this.decoder = decoder;
    }

    public abstract ReaderThread createPlayer(AviReader decoder);

    /**
     * Runs off the main thread: builds the threads and shows the first frame.
     */
    public final synchronized void prepare() {
        onPrepare();
        player.preview(0);
        state = 4;
    }

    /**
     * Starts a prepared playback, or resumes a paused one from the frame shown.
     */
    public final synchronized void start() {
        // Any other state is ignored, so start does nothing when stopped, released or ended.
        if (state == 4) {
            onStart();
            state = 5;
        } else if (state == 6) {
            onResume();
            state = 5;
        }
    }

    public final synchronized void pause() {
        if (state == 5) {
            onPause();
            state = 6;
        }
    }

    public final synchronized void stop() {
        // Stop is accepted from prepared, playing, paused or ended. After it, start has no effect,
        // since only states 4 and 6 start.
        if (state == 4 || state == 5 || state == 6 || state == 10) {
            onStop();
            state = 7;
        }
    }

    public final synchronized void release() {
        // Release runs its hooks and decoder.release once; later calls do nothing.
        if (state != 9) {
            onRelease();
            decoder.release();
            state = 9;
        }
    }

    /**
     * Shows the frame nearest to positionMs; a playing playback goes on from there.
     */
    public final synchronized void seekTo(long positionMs) {
        // While playing, reading is paused around the preview. onResume then restarts reading from
        // renderThread.lastPresentTime.
        if (state == 5) {
            onPause();
            player.preview(positionMs);
            onResume();
        } else if (state == 4 || state == 6 || state == 10) {
            player.pauseReading();
            player.preview(positionMs);
        }
    }

    /**
     * Called by the reader once everything it read has been shown; the state changes on the main
     * thread.
     */
    public final void onCompletion() {
        // Posting moves the state change to the main thread. The recheck under the lock drops a
        // completion that arrives after a pause, stop or release.
        handler.post(() -> {
            synchronized (this) {
                if (state != 5) {
                    return;
                }
                state = 10;
            }
            // The session is told outside the lock, so its listeners can call back into this
            // playback.
            if (session != null) {
                session.onStateChanged(10);
            }
        });
    }

    public void onPrepare() {
        player = createPlayer(decoder);
        player.playback = this;
        renderThread = new SurfaceRenderThread();
        renderThread.setHolder(holder);
    }

    public void onStart() {
        player.reposition(renderThread.lastPresentTime);
        renderThread.start();
        player.start();
    }

    public void onPause() {
        player.pauseReading();
        // paused is set under the render thread's lock, and waiters are woken so a render loop
        // blocked on that lock sees the pause.
        synchronized (renderThread.lock) {
            renderThread.paused = true;
            renderThread.lock.notifyAll();
        }
    }

    public void onResume() {
        player.reposition(renderThread.lastPresentTime);
        player.resumeReading();
        renderThread.resumeRendering();
    }

    public void onStop() {
        player.stopReading();
        renderThread.stopRendering();
    }

    public void onRelease() {
        // Stops the same way as onStop, then frees the render thread; release() frees the decoder
        // afterwards.
        player.stopReading();
        renderThread.stopRendering();
        renderThread.release();
    }
}
