/*
 * Declares the static native muxer interface and three helpers that open it from an
 * AudioFormatInfo: with a duration cap, without one, or for a single fragment. Each helper maps
 * config.codec to a native codec id and forwards its arguments to open or openFragment. Class
 * initialization runs the native init once, stores its status in initStatus and records that
 * status in hex as a Crashlytics key.
 */
package com.alvomex.av.recorder.writer;

import androidx.annotation.Keep;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.nio.Buffer;

import app.core.AppComponents;
import app.core.Fragment;
import app.core.AudioFormatInfo;

public class NativeAvMuxer {
    @Keep private static native int init();
    @Keep private static native int getStatus();
    @Keep private static native int isStatusValid(int status);

    private static native int open(int videoKbps, int videoFps, int width, int height,
                                   int channels, int rate, int codec, int elemBitrate,
                                   int elemCodec, int keyInt, int gop, String tmpDir,
                                   long durationMs, float timeFactor);
    private static native int openFragment(int videoKbps, int videoFps, int width, int height,
                                           int channels, int rate, int videoCodec, int audioKbps,
                                           int audioCodec, int keyInt, int gop, String tmpDir,
                                           int index, long segTs, long segLen,
                                           long durationMs, float timeFactor);
    public static native int close();
    public static native int cancel();

    public static native int getTotalBytesWritten();
    public static native String getTmpFileName();
    public static native int writeVideoFrame(Buffer buffer, long offsetUs);
    public static native int writeAudioFrame(Buffer buffer, int len, int packetSize, long timeUs);
    public static native void pauseVideo(boolean enable, long pauseTimeUs);
    public static native void pauseAudio(boolean enable, long pauseTimeUs);
    public static native void setSpeedFactor(float value);

    public static int openMuxer(AudioFormatInfo config, int kbpsVideo,
                                                int fps, int kbpsAudio, int kiframes,
                                                int gop, String tmpDir, long maxDurationMs,
                                                float timeFactor) {
        // Maps the config's codec type to the native codec id
        int vCodecId;
        // For example, codec 2 gives id 1 and codec 9 gives id 2; any other value gives 0.
        switch (config.codec) {
            case 2:
                vCodecId = 1;
                break;
            case 9:
                vCodecId = 2;
                break;
            default:
                vCodecId = 0;
                break;
        }
        // The one mapped id fills both codec slots, and maxDurationMs is forwarded unchanged as
        // the duration limit.
        return open(kbpsVideo, fps, config.bitrate, config.samplesPerFrame, config.channels,
                config.sampleRate, vCodecId, kbpsAudio, vCodecId, kiframes, gop,
                tmpDir, maxDurationMs, timeFactor);
    }

    public static int openWithoutLimit(AudioFormatInfo config, int kbpsVideo,
                                                 int fps, int kbpsAudio, int kiframes,
                                                 int gop, String tmpDir, float timeFactor) {
        int vCodecId;
        switch (config.codec) {
            case 2:
                vCodecId = 1;
                break;
            case 9:
                vCodecId = 2;
                break;
            default:
                vCodecId = 0;
                break;
        }
        // -1 is passed as durationMs where openMuxer forwards maxDurationMs; otherwise the
        // argument list is the same.
        return open(kbpsVideo, fps, config.bitrate, config.samplesPerFrame, config.channels,
                config.sampleRate, vCodecId, kbpsAudio, vCodecId, kiframes, gop,
                tmpDir, -1L, timeFactor);
    }

    /**
     * Same mapping again. The fragment's id, start and length in audio frames are passed along
     * with maxDurationMs.
     */
    public static int openFragmentMuxer(AudioFormatInfo config, int kbpsVideo,
                                                   int fps, int kbpsAudio, int kiframes,
                                                   int gop, String tmpDir, Fragment fragment,
                                                   long maxDurationMs, float timeFactor) {
        int vCodecId;
        // This switch repeats the two above, so changing the mapping means changing all three.
        switch (config.codec) {
            case 2:
                vCodecId = 1;
                break;
            case 9:
                vCodecId = 2;
                break;
            default:
                vCodecId = 0;
                break;
        }
        // The length counts both ends, so a fragment with start 100 and end 199 is passed as
        // length 100; openFragment receives the length as segLen and the start as segTs.
        return openFragment(kbpsVideo, fps, config.bitrate, config.samplesPerFrame, config.channels,
                config.sampleRate, vCodecId, kbpsAudio, vCodecId, kiframes, gop,
                tmpDir, fragment.id, fragment.start, fragment.end - fragment.start + 1,
                maxDurationMs, timeFactor);
    }

    static {
        // This runs once, when the class is first used, so every native call through this class
        // comes after init.
        int s = init();
        // A status of 0 is recorded as "0x0", and -1 as "0xFFFFFFFF".
        String hexCode = "0x" + Integer.toHexString(s).toUpperCase();
        FirebaseCrashlytics crashlytics = (FirebaseCrashlytics) AppComponents.instance.crashlytics;
        crashlytics.setCustomKey("avproc_init", hexCode);
        initStatus = s;
    }

    /**
     * The static block above assigns this field; Java allows that before the declaration because
     * the block only writes the field and never reads it.
     */
    public static final int initStatus;
}
