/*
 * Wraps a native AVI reader identified by a long handle from OpenFile. The constructor opens the
 * file and throws IOException when the handle is 0; readFrame and seekTo pass the handle to native
 * calls, and close releases it. The public static natives take a handle directly, so callers can
 * pass nativeHandle themselves.
 */
package com.alvomex.player;

import java.io.IOException;
import java.nio.ByteBuffer;

public class AviReader {
    /**
     * Volatile so the reset to 0 in close is seen by other threads reading the handle.
     */
    public volatile long nativeHandle;

    public AviReader(final String fileName) throws IOException {
        this.nativeHandle = OpenFile(fileName);

        if (0 == this.nativeHandle) {
            throw new IOException("Couldn't instantinate native reader");
        }
    }

    public final void close() {
        CloseFile(this.nativeHandle);
        // Zeroed after closing, the same value the constructor treats as a failed open.
        this.nativeHandle = 0;
    }

    public final int readFrame(final ByteBuffer data) {
        return GetFrameBuffer(this.nativeHandle, data);
    }

    public final int seekTo(final long microseconds) {
        return seek(this.nativeHandle, microseconds);
    }

    @SuppressWarnings({"JniMissingFunction", "UnsatisfiedLinkError"})
    private static native int seek(long handle, long microseconds);

    @SuppressWarnings({"JniMissingFunction", "UnsatisfiedLinkError"})
    private static native long OpenFile(String fileName);

    @SuppressWarnings({"JniMissingFunction", "UnsatisfiedLinkError"})
    private static native int CloseFile(long handle);

    @SuppressWarnings({"JniMissingFunction", "UnsatisfiedLinkError"})
    private static native int GetFrameBuffer(long handle, ByteBuffer data);

    @SuppressWarnings("JniMissingFunction")
    public static native byte[] GetFrameBufferArray(long handle);

    @SuppressWarnings({"JniMissingFunction", "UnusedDeclaration"})
    public static native int reset(long handle);

    @SuppressWarnings("JniMissingFunction")
    public static native int ProcessNextFrame(long handle);

    @SuppressWarnings("JniMissingFunction")
    public static native long GetPTS(long handle);

    @SuppressWarnings("JniMissingFunction")
    public static native int hasMp3AudioStream(long aviFile);

    @SuppressWarnings("JniMissingFunction")
    public static native int GetStreamId(long handle);
}
