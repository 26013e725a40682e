/*
 * Pauses preview playback at stopPosition using a daemon java.util.Timer. startTimer schedules a
 * StopTask for the time left from the player's current position, and each new task replaces the
 * previous one under lock. StopTask reschedules itself when it fires early while playback goes on;
 * otherwise it runs pauseAction, then refreshAction. A negative stopPosition disarms the timer,
 * and after cancel the Timer refuses any new schedule with IllegalStateException.
 */
package app.core;

import android.widget.MediaController;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Stops the stop-timer preview at the stop position: while the timer runs, a task fires when
 * playback reaches the position, pauses the player (pauseAction) and then refreshes the
 * controller (refreshAction). pauseAction's host is the player control whose position is timed.
 */
public final class PlaybackTimer {
    /** Guards timerTask. */
    public final Object lock = new Object();
    public TimerTask timerTask;
    public final AudioCallback pauseAction;
    public final AudioCallback refreshAction;
    /**
     * A daemon thread, so a timer left running never keeps the process alive.
     */
    private final Timer timer = new Timer("PlaybackTimer", true);
    private int stopPosition = -1;

    public PlaybackTimer(AudioCallback pauseAction, AudioCallback refreshAction) {
        this.pauseAction = pauseAction;
        this.refreshAction = refreshAction;
    }

    public void setStopPosition(int positionMs) {
        stopPosition = positionMs;
    }

    /** Arms the timer for positionMs; it runs at once when the player is already playing. */
    public void schedule(int positionMs) {
        setStopPosition(positionMs);
        // When the player is not playing, only the position is stored, and startTimer has to be
        // called once playback starts.
        if (player().isPlaying()) {
            startTimer();
        }
    }

    /** Cancels a pending stop and forgets the stop position. */
    public void reset() {
        resetTimer();
        stopPosition = -1;
    }

    /** Cancels a pending stop; the stop position stays. */
    public void resetTimer() {
        synchronized (lock) {
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
        }
    }

    /** Ends the timer for good. */
    public void cancel() {
        resetTimer();
        timer.cancel();
    }

    /** Times the stop from the player's current position. */
    public void startTimer() {
        if (stopPosition < 0) {
            return;
        }
        synchronized (lock) {
            if (timerTask != null) {
                timerTask.cancel();
            }
            timerTask = new StopTask();
            // The delay is stopPosition minus the current position, floored at 0. For example,
            // stop 5000 at position 3200 fires in 1800 ms, and a position already past the stop
            // fires at once.
            timer.schedule(timerTask, Math.max(0, stopPosition - player().getCurrentPosition()));
        }
    }

    private MediaController.MediaPlayerControl player() {
        // The pause action's host is also the timed player; if it is not a MediaPlayerControl,
        // this cast throws.
        return (MediaController.MediaPlayerControl) pauseAction.host;
    }

    private final class StopTask extends TimerTask {
        @Override
        public void run() {
            // The timer thread may wake a little early: what is left is timed again.
            int left = stopPosition - player().getCurrentPosition();
            // More than 10 ms left while still playing means the task woke early, so it is
            // scheduled again for the remainder. For example, stop 5000 at position 4970
            // reschedules for 30 ms.
            if (left > 10 && player().isPlaying()) {
                synchronized (lock) {
                    // Only the current task may reschedule; a task that was replaced or reset
                    // meanwhile just returns.
                    if (timerTask == this) {
                        timerTask = new StopTask();
                        timer.schedule(timerTask, left);
                    }
                }
                return;
            }
            // Within 10 ms of the stop, or no longer playing: the player is paused first, then
            // refreshed.
            pauseAction.run();
            refreshAction.run();
        }
    }
}
