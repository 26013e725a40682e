/*
 * Owns a dedicated thread that moves filled PCM buffers into an AudioTrack without blocking, and
 * waits while the output is paused or has no track. All track and state changes happen under lock.
 * Each pause or clear bumps generation, so a write already in progress notices the change and
 * abandons its buffer. Every buffer, whether written or abandoned, goes back to emptyBuffers.
 * While writing, the track's playback head is turned into a media time and pushed to the render
 * thread's pendingSyncTime.
 */
package app.core;

import android.media.AudioTrack;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Plays the decoded PCM buffers through an AudioTrack and steers the render thread's clock by
 * the samples the track has played. The AudioDecodeThread makes the track when it learns the
 * format (onAudioInfo), fills buffers taken from emptyBuffers and queues them in filledBuffers.
 * States: 1 no track yet, 5 playing, 6 paused, 7 finished. A pause drops the track and the
 * queued sound; the next format report makes a new track.
 */
public final class AudioOutput implements Runnable {
    public final AviPlaybackThread playback;
    /**
     * The monitor guarding track, state, generation and lastHead; the writer thread and the
     * control calls wait and notify on it.
     */
    public final Object lock = new Object();
    public volatile boolean stopRequested;
    public volatile int state = 1;
    public AudioTrack track;
    public int sampleRate;
    public final ByteBuffer[] buffers = new ByteBuffer[20];
    /**
     * Each queue holds up to 20 buffers, the same count as the buffers array.
     */
    public final ArrayBlockingQueue<ByteBuffer> emptyBuffers = new ArrayBlockingQueue<>(20);
    public final ArrayBlockingQueue<ByteBuffer> filledBuffers = new ArrayBlockingQueue<>(20);
    /**
     * run waits on this latch before taking any buffer from filledBuffers.
     */
    public final CountDownLatch readyLatch = new CountDownLatch(1);
    /** Media time (ms) of the first sample the current track plays. */
    public volatile long baseTimeMs;
    /**
     * The last playback head position used for the clock, in frames. It is reset to 0 whenever the
     * track is flushed or dropped, so the next position counts as progress again.
     */
    public long lastHead;
    /** Changes on each pause or clear, so a buffer being written is dropped. */
    public int generation;

    public Thread thread;

    public AudioOutput(AviPlaybackThread playback) {
        this.playback = playback;
    }

    /**
     * Starts the thread that writes to the track.
     */
    public void start() {
        thread = new Thread(this, AudioOutput.class.getSimpleName());
        thread.start();
    }

    public boolean isInitialized() {
        return track != null && track.getState() == AudioTrack.STATE_INITIALIZED;
    }

    public void recycleBuffer(ByteBuffer buffer) {
        // A zero-capacity buffer is never put back into the pool.
        if (buffer.capacity() == 0) {
            return;
        }
        ((Buffer) buffer).clear();
        emptyBuffers.offer(buffer);
    }

    public void pause() {
        synchronized (lock) {
            // Bumped first, so a write loop that wakes from its wait sees the stale generation and
            // returns.
            generation++;
            state = 6;
            if (track != null) {
                // The track is released, not just paused, so resuming needs a new track from the
                // next format report.
                track.pause();
                track.flush();
                track.release();
                track = null;
            }
            lastHead = 0;
            dropQueued();
            // Wakes the writer so it sees the new generation and state.
            lock.notifyAll();
        }
    }

    public void resume() {
        synchronized (lock) {
            // Without a track nothing starts, and state keeps its previous value.
            if (track != null) {
                track.play();
                state = 5;
            }
            lock.notifyAll();
        }
    }

    /**
     * Drops the queued sound and what the track holds.
     */
    public void clear() {
        synchronized (lock) {
            generation++;
            // Unlike pause, clear keeps the track; flushing empties it so it can play again after
            // resume.
            if (track != null) {
                track.pause();
                track.flush();
                state = 6;
            }
            lastHead = 0;
            dropQueued();
            lock.notifyAll();
        }
    }

    private void dropQueued() {
        ByteBuffer buffer;
        while ((buffer = filledBuffers.poll()) != null) {
            recycleBuffer(buffer);
        }
    }

    /**
     * Writes the buffer while the track plays; gives up on a stop, pause or clear.
     */
    private void write(ByteBuffer buffer) throws InterruptedException {
        // The generation is captured once; a pause or clear during the write makes it stale and
        // ends the write.
        final int gen;
        synchronized (lock) {
            gen = generation;
        }
        while (buffer.hasRemaining() && !stopRequested) {
            synchronized (lock) {
                // The timed 100 ms waits let the loop recheck stopRequested even when nobody
                // notifies.
                while (!stopRequested && gen == generation && (state != 5 || track == null)) {
                    lock.wait(100);
                }
                if (stopRequested || gen != generation) {
                    return;
                }
                // A non-blocking write keeps the lock held only briefly; a partial write leaves
                // the rest of the buffer for the next turn of the loop.
                final int written = track.write(buffer, buffer.remaining(), AudioTrack.WRITE_NON_BLOCKING);
                // A negative result is an AudioTrack error code, and the rest of the buffer is
                // dropped.
                if (written < 0) {
                    return;
                }
                updateClock();
                if (written == 0) {
                    // The track accepted nothing. Waiting 10 ms releases the lock, so a pause or
                    // clear can run before the retry.
                    lock.wait(10);
                }
            }
        }
    }

    /**
     * Tells the render thread when, on its clock, the current media time is played.
     */
    private void updateClock() {
        // The playback head is an unsigned 32-bit count held in an int, so masking keeps values
        // above 2^31 positive.
        final long head = track.getPlaybackHeadPosition() & 0xffffffffL;
        // Only forward progress updates the clock, and a sample rate of 0 would divide by zero.
        if (head <= lastHead || sampleRate <= 0) {
            return;
        }
        lastHead = head;
        // Example: base 2000 ms and head 22050 at 44100 Hz give 2000 + 500 = 2500 ms of media
        // played.
        final long mediaMs = baseTimeMs + head * 1000L / sampleRate;
        final SurfaceRenderThread render = playback.renderThread;
        if (render != null) {
            synchronized (render.lock) {
                // Computed as now − media time + the render start time, written under the render
                // thread's lock. For example, now 10000, media 2500 and start 2000 give 9500.
                render.pendingSyncTime = System.nanoTime() / 1000000 - mediaMs + render.startTime;
            }
        }
    }

    @Override
    public void run() {
        try {
            // waits for the first format report
            while (!stopRequested && !readyLatch.await(100, TimeUnit.MILLISECONDS)) {
            }
            while (!stopRequested) {
                // The 50 ms poll timeout lets the loop notice stopRequested when no buffers
                // arrive.
                final ByteBuffer buffer = filledBuffers.poll(50, TimeUnit.MILLISECONDS);
                if (buffer == null) {
                    continue;
                }
                try {
                    write(buffer);
                } finally {
                    recycleBuffer(buffer);
                }
            }
        } catch (InterruptedException ignore) {
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            // On any exit the state becomes 7 and the track is released; waiters are then woken.
            synchronized (lock) {
                state = 7;
                if (track != null) {
                    track.release();
                    track = null;
                }
                lock.notifyAll();
            }
        }
    }
}
