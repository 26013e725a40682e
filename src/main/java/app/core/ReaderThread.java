/*
 * Base of a playback reader thread. Subclasses read through the AviReader, and the final methods
 * here only change running, paused and state under lock and wake any waiter; moving state out of 5
 * is left to the reading loop. pauseReading and stopReading each give up after about a second.
 */
package app.core;

import com.alvomex.av.player.AviReader;

/**
 * The thread that reads a playback's packets and hands them on. States: 1 not started,
 * 5 reading, 6 parked (paused), 7 finished.
 */
public abstract class ReaderThread extends Thread {
    public final AviReader reader;
    /**
     * The monitor for pause, resume and stop; notifyAll on it wakes every thread waiting there.
     */
    public final Object lock = new Object();
    public volatile boolean running;
    public volatile boolean paused;
    /**
     * Volatile, so the wait loop in pauseReading sees the reader's state change.
     */
    public volatile int state = 1;
    public Playback playback;

    public ReaderThread(AviReader reader) {
        this.reader = reader;
        this.running = true;
    }

    /**
     * Length of the media in ms.
     */
    public abstract long getDuration();

    /**
     * Moves the reading position to positionMs and drops what was queued. Only while the thread
     * is parked or not started.
     */
    public abstract void reposition(long positionMs);

    /**
     * Repositions and shows the first frame from there. Only while parked or not started.
     */
    public abstract void preview(long positionMs);

    /**
     * Asks the thread to park and waits (up to a second) until it has.
     */
    public final void pauseReading() {
        synchronized (lock) {
            paused = true;
            lock.notifyAll();
            try {
                // At most 50 waits of 20 ms, about one second in all. The loop ends early once
                // state leaves 5 and returns whether or not the thread parked. wait releases the
                // lock, so the reader can take it meanwhile.
                for (int i = 0; i < 50 && state == 5; i++) {
                    lock.wait(20);
                }
            } catch (InterruptedException ignore) {
            }
        }
    }

    public final void resumeReading() {
        synchronized (lock) {
            paused = false;
            lock.notifyAll();
        }
    }

    /**
     * Ends the thread and waits (up to a second) for it.
     */
    public final void stopReading() {
        synchronized (lock) {
            running = false;
            // paused is cleared as well, so a waking thread finds only the stop request.
            paused = false;
            lock.notifyAll();
        }
        if (isAlive()) {
            // interrupt wakes a thread blocked in wait, sleep or join. join(1000) then waits at
            // most one second, after which the thread may still be running.
            interrupt();
            try {
                join(1000);
            } catch (InterruptedException ignore) {
            }
        }
    }
}
