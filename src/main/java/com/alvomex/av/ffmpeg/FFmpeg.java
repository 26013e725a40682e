/*
 * Loads the native ffmpeg-jni library and records its init status as a Crashlytics key. Native
 * commands run one at a time, guarded by the running flag.
 */
package com.alvomex.av.ffmpeg;

import androidx.annotation.Keep;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.concurrent.atomic.AtomicBoolean;

import app.core.AppComponents;

public class FFmpeg {
    public static final AtomicBoolean running = new AtomicBoolean(false);

    static {
        System.loadLibrary("ffmpeg-jni");
        int initialState = nativeInit();
        // A status of 255 becomes "0xFF", and -1 becomes "0xFFFFFFFF".
        String hexCode = "0x" + Integer.toHexString(initialState).toUpperCase();
        FirebaseCrashlytics crashlytics = (FirebaseCrashlytics) AppComponents.instance.crashlytics;
        crashlytics.setCustomKey("ffmpeg_init", hexCode);
    }

    public static void cancel() {
        nativeCancel();
        nativeGetStatus(-1);
    }

    public static int runCommand(String[] args) {
        // A caller that arrives while a command is running gets 0xFFFF at once, and no second
        // command starts.
        if (! running.compareAndSet(false, true)) {
            return 0xFFFF;
        }
        int status = nativeRunCommand(args);
        // The flag is cleared after the native call returns, so the next command can start.
        running.set(false);
        return status;
    }

    @Keep
    private static native int nativeInit();

    @Keep
    private static native int nativeRunCommand(String[] args);

    @Keep
    private static native void nativeCancel();

    @Keep
    private static native int nativeGetStatus(int arg);

    @Keep
    private static native boolean nativeStatusValid(int status);
}
