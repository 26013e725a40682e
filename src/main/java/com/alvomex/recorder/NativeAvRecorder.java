/*
 * Wraps a native audio/video recorder behind static methods, so the class is never instantiated
 * and all recording state lives on the native side. Loading the class runs the native init once
 * and keeps its result code. The three open variants send the same encoder settings to one of two
 * native entry points. Frames, pause, trick factor, cancel and close go straight to native methods
 * with no Java-side checks or state.
 */
package com.alvomex.recorder;

import android.support.annotation.Keep;

import java.nio.Buffer;

import unnamed.AppLog;
import unnamed.RecordFragment;
import unnamed.OpenResult;

public class NativeAvRecorder
{
	final static String TAG = NativeAvRecorder.class.getSimpleName();
	/**
	 * Filled once by the static initializer from avproc_init and never changed afterwards, so
	 * every caller sees the same code.
	 */
	final static int initResult;

	public static int getInitResult() { return initResult; }

	/**
	 * Unpacks the fragment's index, start and duration into the native fragment call, so fragment
	 * must be non-null; the native return code is handed back unchanged.
	 */
	public static int openFragment(
			int videoW, int videoY, int videoBitrate, int videoFps, int videoGop,
			int audioBitrate, int audioSampleRate, int audioChannl, int audioProfile,
			int orientDegree, int sessionId, String filePath, RecordFragment fragment, long gopTimeUs, float speedFactor)
	{
		return native_openFragment(videoW, videoY, videoBitrate, videoFps, videoGop,
				audioBitrate, audioSampleRate, audioChannl, audioProfile,
				orientDegree, sessionId, filePath, fragment.index, fragment.startUs, fragment.durationUs, gopTimeUs, speedFactor);
	}

	/**
	 * Passes -1L as the GOP time, so callers of this overload cannot choose one, unlike
	 * openHandle.
	 */
	public static int open(int videoW, int videoY, int videoBitrate, int videoFps, int videoGop,
						  int audioBitrate, int audioSampleRate, int audioChannl, int audioProfile,
						  int orientDegree, int sessionId, String filePath, float speedFactor)
	{
		return native_open(videoW, videoY, videoBitrate, videoFps, videoGop,
				audioBitrate, audioSampleRate, audioChannl, audioProfile,
				orientDegree, sessionId, filePath, -1L, speedFactor);
	}

	/**
	 * Makes the same native call as open but turns the returned int into an OpenResult through
	 * fromCode, so callers get a typed result instead of a raw code.
	 */
	public static OpenResult openHandle(int videoW, int videoY, int videoBitrate, int videoFps, int videoGop,
						   int audioBitrate, int audioSampleRate, int audioChannl, int audioProfile,
						   int orientDegree, int sessionId, String filePath, long gopTimeUs, float speedFactor)
	{
		int handle = native_open(videoW, videoY, videoBitrate, videoFps, videoGop,
								 audioBitrate, audioSampleRate, audioChannl, audioProfile,
								 orientDegree, sessionId, filePath, gopTimeUs, speedFactor);
		return OpenResult.fromCode(handle);
	}

	public native static int native_close();
	public native static int native_cancel();
	public native static String native_getTmpFileName();

	@Keep
	public native static int avproc_isStatusValid(int status);
	@Keep
	public native static int avproc_getStatus();

	public native static void native_pause(boolean paused, long pts);

	public native static void native_pauseAudioAt(boolean on, long pts);

	public native static void native_setTrickFactor(float to);

	public native static int native_writeAudioFrame(
			Buffer buffer, int lengthBytes, int handle, long pts);

	public native static int native_writeVideoFrame(
			Buffer buffer, long pts);

	private static native int native_openFragment(
			int videoW, int videoY, int videoBitrate, int videoFps, int videoGop,
			int audioBitrate, int audioSampleRate, int audioChannl, int audioProfile,
			int orientDegree, int sessionId, String filePath, int fileIndex, long gopTimeUs,
			long gopDurationUs, long audioStartUs, float speedFactor);

	private static native int native_open(int videoW, int videoY, int videoBitrate, int videoFps, int videoGop,
									 int audioBitrate, int audioSampleRate, int audioChannl, int audioProfile,
									 int orientDegree, int sessionId, String filePath, long gopTimeUs, float speedFactor);

	@Keep
	private native static int avproc_init();

	static
	{
		// Runs when the class is first loaded, before any other static method here can be called,
		// and logs the code in upper-case hex.
		initResult = avproc_init();
		AppLog.log("avproc_init", "0x" + Integer.toHexString(initResult).toUpperCase());
	}
}
