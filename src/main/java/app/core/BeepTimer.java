/*
 * Counts down a start delay on a worker thread that beeps on every second and tells the callback
 * the seconds left. All shared state is read and written under the object's monitor. cancel clears
 * running and worker, which makes the loop return at its next check, and wakes the one-second wait
 * so that it stops at once.
 */
package app.core;

import android.media.SoundPool;

/**
 * Start-delay countdown. The worker thread counts the delay down once a second, beeping on each
 * second and with the long beep at the end, then tells the callback. A thread can be started only
 * once, so setStartDelay prepares a new worker whenever the last one was already started.
 */
public final class BeepTimer {
    public TimerCallback callback;
    public SoundPool soundPool;
    public int beepSoundId;
    public int beepLongSoundId;
    public Thread worker;
    public boolean running;
    /** Beeps played in the current countdown. */
    public int tick;
    /** Seconds counted down so far. */
    public int countdown;
    public int startDelay;

    public synchronized void setStartDelay(int seconds) {
        this.startDelay = seconds;
        // A worker still in state NEW is kept and only gets the new delay; any other state,
        // including a finished thread, needs a fresh Thread because a thread can be started only
        // once.
        if (worker == null || worker.getState() != Thread.State.NEW) {
            worker = new Thread(this::runCountdown, "BeepTimer");
        }
    }

    /** Stops a running countdown; the callback is not told. */
    public synchronized void cancel() {
        running = false;
        // Clearing worker also stops an old thread that is still waiting, because the loop returns
        // once worker is no longer the current thread.
        worker = null;
        notifyAll();
    }

    public void release() {
        cancel();
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }

    private void runCountdown() {
        while (true) {
            int left;
            synchronized (this) {
                // Example with startDelay 3 and countdown 0: the loop calls onTick(3), onTick(2)
                // and onTick(1), each with a short beep and a one-second wait, then sees left 0,
                // plays the long beep and calls onTick(0) and onFinish.
                if (!running || worker != Thread.currentThread()) {
                    return;
                }
                left = startDelay - countdown;
                if (left <= 0) {
                    // running is cleared under the lock before the final callbacks, so the
                    // countdown counts as finished while onFinish runs.
                    running = false;
                }
            }
            if (left <= 0) {
                play(beepLongSoundId);
                callback.onTick(0);
                callback.onFinish();
                return;
            }
            callback.onTick(left);
            play(beepSoundId);
            synchronized (this) {
                tick++;
                long end = System.currentTimeMillis() + 1000L;
                long wait;
                // The wait is measured against a fixed deadline, so an early wake-up waits only
                // for the time that is left; when cancel clears running, the loop ends before the
                // second is over.
                while (running && (wait = end - System.currentTimeMillis()) > 0) {
                    try {
                        wait(wait);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                countdown++;
            }
        }
    }

    private void play(int soundId) {
        // The field is read once, so the null check and the play call use the same reference even
        // if release clears the field on another thread.
        SoundPool pool = soundPool;
        if (pool != null) {
            pool.play(soundId, 1f, 1f, 1, 0, 1f);
        }
    }
}
