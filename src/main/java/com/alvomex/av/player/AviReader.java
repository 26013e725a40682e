/*
 * Wraps one native media reader handle: the constructor creates it, open loads a file, and the
 * other calls read packets, stream details and durations from that file. Two volatile flags track
 * state: a nonzero nativeHandle means the instance exists, and initialized means a file is open.
 * Most query methods go through checkInitialized, which throws a RuntimeException when the handle
 * was released or no file is open. close keeps the handle so open can be called again, while
 * release frees it for good.
 */
package com.alvomex.av.player;

import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;

import app.core.MessageBuilder;

public class AviReader {
    public volatile long nativeHandle = 0L;
    public volatile boolean initialized = false;

    public AviReader() {
        this.nativeHandle = createInstance();
        if (0L == nativeHandle) {
            throw new RuntimeException("Failed to create native instance");
        }
    }

    public final void open(String file) throws IOException {
        checkNotDisposed();


        File f = null;
        if (!TextUtils.isEmpty(file)) {
            f = new File(file);
        }
        // A null or empty path fails here with FileNotFoundException before the native open is
        // tried.
        if (f == null || !f.exists())
            throw new FileNotFoundException("File doesn't exist.");
        int errcode = openFile(nativeHandle, file);
        switch (errcode) {
            case 0:
                // initialized must be set before findStream, because findStream calls
                // checkInitialized and would throw otherwise; the stream ids it returns are
                // discarded.
                initialized = true;
                findStream(1);
                findStream(0);
                return;
            // Both -13 and -2 are reported with the same permission message.
            case AV_ERROR_PERM:
            case AV_ERROR_NO_FILE:
                throw new FileNotFoundException("Permission denied.");
            case AV_ERROR_BAD_DATA:
                throw new IOException("Malformed input data.");
            default:
                // Any other code, positive ones included, is put into the IOException message.
                throw new IOException(MessageBuilder.wrap(errcode,
                        "File open error (code ", ")."));
        }
    }

    public final void close() {
        checkNotDisposed();
        // Only the file is closed; the handle stays valid for another open.
        closeFile(nativeHandle);
        initialized = false;
    }

    public final int readNext() {
        // Unlike most readers here, this makes no state check before the native call.
        return readNextPacket(nativeHandle);
    }

    public final int readUntilStream(int avStreamType) {
        int res;
        // Always reads at least one packet. It stops on the first negative result or on a packet
        // whose stream type matches, and returns that last result, so a match on the first packet
        // returns after one read.
        do {
            res = readNextPacket(nativeHandle);
        }
        while (res >= 0 && streamType() != avStreamType);
        return res;
    }

    public final int streamType() {
        checkInitialized();
        return getStreamType(nativeHandle);
    }

    public final int readPacket(ByteBuffer buffer) {
        checkInitialized();
        return getAvPacket(nativeHandle, buffer);
    }

    public final int packetSize() {
        checkInitialized();
        return getPacketSize(nativeHandle);
    }

    public final long getStreamDuration() {
        int stream = findStream(1);
        checkInitialized();
        return getDuration(nativeHandle, stream);
    }

    public final long getFileDuration() {
        // -1 is passed in place of a stream id, and no state check is made.
        return getDuration(nativeHandle, -1);
    }

    public final long getPtsMs() {
        checkInitialized();
        // Integer division truncates: 2,500,999 microseconds gives 2500 ms.
        return getPtsUs(nativeHandle) / 1000L;
    }

    public final int findStream(int avMediaType) {
        checkInitialized();
        return getStreamId(nativeHandle, avMediaType);
    }

    public final int getAudioCodecId() {
        checkInitialized();
        int stream = findStream(0);
        // A negative stream id means no such stream, and it is reported as codec id 0 with no
        // native call.
        if (stream < 0) return 0;

        return getCodecId(nativeHandle, stream);
    }

    public final int getVideoCodecId() {
        checkInitialized();
        final int stream = findStream(1);
        if (stream < 0) return 0;

        return getCodecId(nativeHandle, stream);
    }

    public final void queryAudioFormat() {
        checkInitialized();
        int stream = findStream(1);
        getSampleFormat(nativeHandle, stream);
    }

    public final void queryAudioChannels() {
        checkInitialized();
        int stream = findStream(1);
        getNumChannels(nativeHandle, stream);
    }

    public final int getAudioSampleRate() {
        final int audioStream = findStream(1);
        checkInitialized();
        return getSampleRate(nativeHandle, audioStream);
    }

    public final int seekToTime(int stream, long startTime, int flags) {
        checkInitialized();
        return seekTimeUs(nativeHandle, stream, startTime, flags);
    }

    private static final int AV_ERROR_PERM = -13;
    private static final int AV_ERROR_NO_FILE = -2;
    private static final int AV_ERROR_BAD_DATA = 0xBEBBB1B7;

    public final void checkInitialized() {
        // The disposed check runs first, so a released reader reports disposal rather than a
        // missing file.
        checkNotDisposed();
        if (!initialized)
            throw new RuntimeException("Native instance is not initialized");
    }

    public final void checkNotDisposed() {
        if (nativeHandle == 0L)
            throw new RuntimeException("Native instance (handle) disposed");
    }

    private static native long createInstance();
    public final int resetReader() {
        checkInitialized();
        return reset(nativeHandle);
    }
    private static native int reset(long handle);
    public final void release() {
        // Repeated calls free the handle only once, and every call leaves initialized false.
        if (nativeHandle != 0L) {
            releaseInstance(nativeHandle);
            nativeHandle = 0L;
        }
        initialized = false;
    }
    private static native int releaseInstance(long handle);
    private static native int openFile(long handle, String path);
    private static native int closeFile(long handle);
    private static native int readNextPacket(long handle);
    private static native int getStreamType(long handle);
    private static native int getStreamId(long handle, int mediaType);
    private static native int getPacketSize(long handle);
    private static native int getAvPacket(long handle, ByteBuffer buffer);
    private static native long getDuration(long handle, int streamId);
    private static native long getPtsUs(long handle);
    private static native int getCodecId(long handle, int streamId);
    private static native int getSampleFormat(long handle, int streamId);
    private static native int getNumChannels(long handle, int streamId);
    private static native int getSampleRate(long handle, int streamId);
    private static native int seekTimeUs(long handle, int streamId, long seekTimeStamp, int flags);
}
