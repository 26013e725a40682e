/*
 * Only kind is fixed at construction. data and timestamp stay settable afterwards and start as
 * null and 0 until a renderer fills them.
 */
package app.core;

import java.nio.Buffer;

/**
 * One read-back video frame: its pixels and the camera timestamp in nanoseconds. The renderers
 * fill it and hand it to the VideoWriterThread, which passes both to the muxer.
 */
public final class VideoFrame {
    public final int kind;
    public Buffer data;
    public long timestamp;

    public VideoFrame(int kind) {
        this.kind = kind;
    }
}
