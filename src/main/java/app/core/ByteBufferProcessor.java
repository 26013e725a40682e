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
}
