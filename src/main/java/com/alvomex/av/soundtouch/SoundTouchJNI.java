/*
 * Wraps a native SoundTouch instance for Java callers. The constructor creates a native object and
 * stores its address in handle, and each public wrapper passes that handle to the private native
 * method with the matching base name. Both native libraries load once, when the class is first
 * initialized, before any native call can run. Callers set input and output files and tempo, rate
 * or pitch, then process, seek or read samples. release deletes the native object and sets handle
 * to 0, so any call after it passes 0.
 */
package com.alvomex.av.soundtouch;

import androidx.annotation.Keep;

import java.nio.ByteBuffer;
import java.nio.ShortBuffer;

public final class SoundTouchJNI {
    static {
        // The libraries load in this order, core first, and if either is missing an
        // UnsatisfiedLinkError is thrown when the class is first used.
        System.loadLibrary("soundtouch");
        System.loadLibrary("soundtouch-jni");
    }

    /**
     * Native object address returned by newInstance; every wrapper passes it as the first
     * argument, and release resets it to 0.
     */
    public long handle;

    public SoundTouchJNI() {
        handle = newInstance();
    }

    public final void cancelProcessing2() {
        cancelProcessing(handle);
    }

    public final void clear2() {
        clear(handle);
    }

    public final int getEndOfStream() {
        return eof(handle);
    }

    public final void feedSamples2() {
        feedSamples(handle);
    }

    public final void flush2() {
        flush(handle);
    }

    public final int getDuration2() {
        return getDuration(handle);
    }

    public final int getElapsedMs() {
        return getElapsedMS(handle);
    }

    public final int getNumChannels2() {
        return getNumChannels(handle);
    }

    public final int getSampleRate2() {
        return getSampleRate(handle);
    }

    /**
     * Runs native processing between startMs and endMs; the int the native call returns is not
     * passed back to the caller.
     */
    public final void processFile2(long startMs, long endMs) {
        processFile(handle, startMs, endMs);
    }

    /**
     * bytesPerSample is fixed at 2, and the int the native call returns is handed back unchanged.
     */
    public final int readSamples2(ByteBuffer sampleBuffer, int maxSamples) {
        return readSamples(handle, sampleBuffer, maxSamples, 2);
    }

    /**
     * Deletes the native object before clearing handle; a second release passes 0 to
     * deleteInstance.
     */
    public final void release() {
        deleteInstance(handle);
        handle = 0L;
    }

    public final void seekMs2(long startTimeMs) {
        seekMs(handle, startTimeMs);
    }

    public final void setInputFile2(String filename) {
        setInputFile(handle, filename);
    }

    public final void setOutputFile2(String filename) {
        setOutputFile(handle, filename);
    }

    /**
     * An int argument selects the int overload of setPitchSemiTones rather than the float one.
     */
    public final void setPitchSemiTones2(int value) {
        setPitchSemiTones(handle, value);
    }

    public final void setRateChange2(int value) {
        setRateChange(handle, value);
    }

    public final void setTempoChange2(int value) {
        setTempoChange(handle, value);
    }

    @Keep
    private native void cancelProcessing(long handle);

    @Keep
    private native void clear(long handle);

    @Keep
    private static native void deleteInstance(long handle);

    @Keep
    private native void drain(long handle);

    @Keep
    private native int eof(long handle);

    @Keep
    private native int feedSamples(long handle);

    @Keep
    private native void flush(long handle);

    @Keep
    private native int getDuration(long handle);

    @Keep
    private native int getElapsedMS(long handle);

    @Keep
    private native int getNumChannels(long handle);

    @Keep
    private native int getSampleRate(long handle);

    @Keep
    public static native String getVersionString();

    @Keep
    private static native long newInstance();

    @Keep
    private native int processFile(long handle, long startTimeMs, long endTimeMs);

    @Keep
    private native int readSamples(long handle,
                                   ByteBuffer sampleBuffer,
                                   int maxSamples,
                                   int bytesPerSample);

    @Keep
    private native int readWav(long handle, ShortBuffer sampleBuffer, int maxSamples);

    @Keep
    private native int readWav(long handle, short[] sampleBuffer, int maxSamples);

    @Keep
    private native int seekMs(long handle, long startTimeMs);

    @Keep
    private native int setInputFile(long handle, String filename);

    @Keep
    private native int setOutputFile(long handle, String filename);

    @Keep
    private native void setPitchOctaves(long handle, float value);

    @Keep
    private native void setPitchSemiTones(long handle, float value);

    @Keep
    private native void setPitchSemiTones(long handle, int value);

    @Keep
    private native void setRate(long handle, float value);

    @Keep
    private native void setRateChange(long handle, int value);

    @Keep
    private native void setTempo(long handle, float value);

    @Keep
    private native void setTempoChange(long handle, int value);
}
