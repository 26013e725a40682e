/*
 * Gives recording one time base: getNanoTime reads whichever clock clockSource selects, and now()
 * derives microseconds from it, so both agree with the frame stamps.
 */
package app.core;

import android.os.SystemClock;

/**
 * The recording clock. clockSource picks the clock the camera stamps its frames with (chosen by
 * VideoRenderer): 0 = System.nanoTime, 1 = SystemClock.elapsedRealtimeNanos.
 */
public final class NanoClock {
    /**
     * Volatile, so a switch made on one thread is seen by readers on others.
     */
    public static volatile int clockSource = 0;

    /** Nanoseconds. */
    public static long getNanoTime() {
        return clockSource == 1 ? SystemClock.elapsedRealtimeNanos() : System.nanoTime();
    }

    /** Microseconds. */
    public static long now() {
        return getNanoTime() / 1000L;
    }
}
