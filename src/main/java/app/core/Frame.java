/*
 * Mutable frame record passed between threads; the two-argument constructor sets only the time and
 * the buffer, leaving width, height and bitmap for the producer to fill in.
 */
package app.core;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

/**
 * One video frame on its way from the reader to the render thread: its presentation time in ms,
 * and either raw pixels (buffer, width x height, 4 bytes each) or a ready bitmap. A timestamp of
 * -1 with no buffer marks the end of the queue.
 */
public final class Frame {
    public long timestamp;
    public ByteBuffer buffer;
    public int width;
    public int height;
    public Bitmap bitmap;

    /**
     * An empty frame has timestamp 0 and no pixels until its fields are set.
     */
    public Frame() {
    }

    public Frame(long timestamp, ByteBuffer buffer) {
        this.timestamp = timestamp;
        this.buffer = buffer;
    }
}
