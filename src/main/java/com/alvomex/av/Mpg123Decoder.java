/*
 * Wraps one native mpg123 decoder instance, kept as the handle in nativeHandle, and passes each
 * decoding, seeking and query call to a native method along with that handle. The path constructor
 * opens a readable file. The no-argument constructor opens a feed decoder whose input arrives
 * through decode. The static block loads the library and runs its one-time initialization before
 * any constructor can run. release closes the handle and sets it to zero, while flush replaces the
 * feed handle with a fresh one.
 */
package com.alvomex.av;

import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;

import app.core.MessageBuilder;

public class Mpg123Decoder {
    /**
     * Zero means no open decoder; the constructors and flush set it, and release clears it.
     */
    public long nativeHandle;

    public Mpg123Decoder(String filePath) {
        try {
            File file = null;
            if (! TextUtils.isEmpty(filePath)) {
                file = new File(filePath);
            }
            // A null or empty path leaves file null, so it fails the same way as an unreadable
            // file does.
            if (file == null || (! file.canRead())) {
                if (file != null && file.exists()) {
                    MessageBuilder.startBuilder("[" + (file.canRead() ? "+r" : "-r"))
                            .append(file.canWrite() ? "+w" : "-w");
                }
                throw new FileNotFoundException("Audio track not found!");
            }
            this.nativeHandle = open(filePath);
            if (0 == nativeHandle) {
                throw new IOException(MessageBuilder.concat("Can't open file: ", filePath));
            }
        } catch (Throwable thrown) {
            // The FileNotFoundException and IOException raised above, and anything the native open
            // throws, land here and are rethrown unchanged, so callers receive checked exceptions
            // that the constructor does not declare.
            throw sneakyThrow(thrown);
        }
    }

    public Mpg123Decoder() {
        this.nativeHandle = openFeed();
        if (0 == nativeHandle) {
            throw new RuntimeException("Couldn't instantiate native audio decoder");
        }
    }

    public final void release() {
        // The zero check makes a second release do nothing rather than close the same handle
        // twice.
        if (nativeHandle != 0L) {
            close(nativeHandle);
            nativeHandle = 0L;
        }
    }

    public final void seekToFrame(long frame) {
        seekFrame(nativeHandle, frame, 0);
    }

    public final void rewind() {
        seekFrame(nativeHandle, -1L, 1);
    }

    /**
     * Drops the input and output a feed decoder still holds by opening a fresh feed; the next
     * input is taken as the start of a new stream (its format is reported again).
     */
    public final void flush() {
        close(nativeHandle);
        nativeHandle = openFeed();
    }

    public final long getFramePosition() {
        return tellFrame(this.nativeHandle);
    }

    public final int readPcmFrame(ByteBuffer out) {
        // Passes null for the FrameInfo argument; fillFrameInfo is the separate call that fills
        // one.
        return readFrame(nativeHandle, out, null);
    }

    public final int decode(ByteBuffer inBuffer, ByteBuffer outBuffer,
                      Mpg123DecoderCallback callback) {
        return decodeBuffer2(nativeHandle, inBuffer, outBuffer, callback);
    }

    public final int getDurationFrames() {
        return getDuration(nativeHandle);
    }

    public final int decodeFrame(ByteBuffer out) {
        return frameByFrameDecode(nativeHandle, out, null);
    }

    public final int nextFrame(FrameInfo out) {
        return frameByFrameNext(nativeHandle, out);
    }

    public final void fillFrameInfo(FrameInfo dst) {
        getFrameInfo(nativeHandle, dst);
    }

    public final int readAudioConfig(AudioConfig out) {
        return getAudioConfig(nativeHandle, out);
    }

    public final int getMaxBufferSize() {
        return getMaxOutBufferSize(nativeHandle);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as an unchecked type at the call site, so the compiler accepts throwing
        // any Throwable here; the method never returns, and the throw written before the call
        // tells the compiler that control ends there.
        throw (T) thrown;
    }

    static {
        // The library must be loaded before initLibrary runs, and both happen once, at class
        // initialization, before any instance exists.
        System.loadLibrary("mpg123");
        initLibrary();
    }

    /**
     * Plain holder that the caller passes to readAudioConfig as the out argument.
     */
    public static final class AudioConfig {
        public int channels;
        public int encoding;
        public int sampleRate;
    }

    public static final class FrameInfo {
        public int bitrate;
        public int sampleRate;
        public int size;
        public int spf;
        public long tpf;
    }

    public interface Mpg123DecoderCallback {
        void onAudioInfo(int sampleRate, int channels, int encoding, int bufferSize);
        void onBufferReceived(ByteBuffer buffer, int size);
    }

    private native void close(long handle);
    private static native void initLibrary();
    private native long open(String path);
    private native long openFeed();
    private native int decodeBuffer2(long handle, ByteBuffer inBuffer, ByteBuffer out, Mpg123DecoderCallback cb);
    private native int getDuration(long handle);
    private native int frameByFrameDecode(long handle, ByteBuffer out, Mpg123DecoderCallback cb);
    private native int getFrameInfo(long handle, FrameInfo out);
    private native int frameByFrameNext(long handle, FrameInfo out);
    private native int getAudioConfig(long handle, AudioConfig out);
    private native long seekFrame(long handle, long frameOffset, int whence);
    private native long tellFrame(long handle);
    private native int readFrame(long handle, ByteBuffer out, FrameInfo frameInfo);
    private native int getMaxOutBufferSize(long handle);
}
