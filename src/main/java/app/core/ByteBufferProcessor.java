package app.core;

import java.nio.ByteBuffer;

/**
 * Consumer of ByteBuffers with a start/stop lifecycle and size queries.
 */
public interface ByteBufferProcessor {
    void clear();

    int remaining();

    void start();

    void stop();

    void write(java.nio.ByteBuffer byteBuffer);

    int capacity();

    /** The texture holding what was drawn into this target (null when it has none). */
    GlTexture getTexture();
}
