package com.alvomex.av.ffmpeg;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native library "ffmpeg-jni" behind {@link FFmpeg}: nativeRunCommand runs the
 * real FFmpeg program (Debian's ffmpeg package, found on the PATH) with the same arguments
 * (args[0] is the program name) and returns its exit status; nativeCancel stops the running
 * program with SIGTERM, after which the command returns 255 as FFmpeg does on that signal.
 */
@Implements(FFmpeg.class)
public class ShadowFFmpeg {
    private static final Object lock = new Object();
    private static Process process;
    private static boolean cancelled;
    private static int lastStatus;

    @Implementation
    protected static int nativeInit() {
        return 0;
    }

    @Implementation
    protected static int nativeRunCommand(String[] args) {
        String[] command = Arrays.copyOf(args, args.length);
        command[0] = "ffmpeg";
        Process started;
        synchronized (lock) {
            cancelled = false;
            try {
                started = new ProcessBuilder(command)
                        .redirectInput(new File("/dev/null"))
                        .redirectErrorStream(true)
                        .start();
            } catch (IOException e) {
                System.err.println("ffmpeg stand-in: " + e);
                return lastStatus = 1;
            }
            process = started;
        }
        // Keep the end of FFmpeg's log to show when the command fails.
        Deque<String> tail = new ArrayDeque<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(started.getInputStream()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                tail.addLast(line);
                if (tail.size() > 20) {
                    tail.removeFirst();
                }
            }
        } catch (IOException ignored) {
            // The stream closes when the process is destroyed.
        }
        int status;
        try {
            status = started.waitFor();
        } catch (InterruptedException e) {
            started.destroy();
            Thread.currentThread().interrupt();
            status = 255;
        }
        synchronized (lock) {
            process = null;
            if (cancelled) {
                status = 255;
            }
        }
        if (status != 0 && status != 255) {
            System.err.println("ffmpeg stand-in: " + String.join(" ", command) + " -> " + status);
            tail.forEach(System.err::println);
        }
        return lastStatus = status;
    }

    @Implementation
    protected static void nativeCancel() {
        synchronized (lock) {
            if (process != null) {
                cancelled = true;
                process.destroy();
            }
        }
    }

    @Implementation
    protected static int nativeGetStatus(int arg) {
        return lastStatus;
    }
}
