/*
 * Holds a lock-guarded list of stop times that three calls share. map() finds the next stop after
 * a time, setPositionMs() drops the stops already reached and notifies the callback, and
 * getStartOffset() reads by index. The list is consumed from the front as stops are reached.
 */
package app.core;

import java.util.ArrayList;

/**
 * The stop times of a recording, in milliseconds of project time, in ascending order. The audio
 * source pauses itself at the next one (RecordingManager.setPaused maps the recorded time to it)
 * and reports through setPositionMs when it got there.
 */
public final class TimeMapper {
    public final Object lock = new Object();
    public final ArrayList<Long> items = new ArrayList<>();
    public final IndexedCallback callback;

    public TimeMapper(IndexedCallback callback) {
        this.callback = callback;
    }

    /** The first stop time after elapsedMs, or -1 when none is set. */
    public long map(int elapsedMs) {
        synchronized (lock) {
            for (Long stopMs : items) {
                // The comparison is strict: with items [1000, 3000], map(1000) returns 3000, not
                // 1000.
                if (stopMs > elapsedMs) {
                    return stopMs;
                }
            }
        }
        return -1L;
    }

    /** The source stopped at positionMs: the stop times up to it are done. */
    public void setPositionMs(long positionMs) {
        synchronized (lock) {
            // Drops every stop at or before the position from the front; with [1000, 3000],
            // position 3000 empties the list.
            while (!items.isEmpty() && items.get(0) <= positionMs) {
                items.remove(0);
            }
        }
        // The callback runs outside the lock, so it may call back into this object without
        // blocking on lock.
        if (callback != null) {
            callback.invoke(positionMs);
        }
    }

    /** The stop time at index, or -1 when there is none. */
    public long getStartOffset(int index) {
        synchronized (lock) {
            return index < items.size() ? items.get(index) : -1L;
        }
    }
}
