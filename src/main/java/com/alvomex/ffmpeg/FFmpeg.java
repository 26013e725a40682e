/*
 * Loads the native library once at class initialization and shares one instance whose execute
 * passes argv-style arguments to native run.
 */
package com.alvomex.ffmpeg;

public class FFmpeg {

	private static final FFmpeg instance;

	static {
		System.loadLibrary("ffmpeg-jni");
		instance = new FFmpeg();
	}

	private FFmpeg(){
	}

	public static FFmpeg getInstance(){
		return instance;
	}

	private native int run(String[] args);

	public native void requestCancel();

	public final int execute(String[] args){
		String[] nargs = new String[args.length+1];
		// Native run expects argv order, so the program name goes first and the caller's arguments
		// shift by one.
		nargs[0] = "ffmpeg";
		System.arraycopy(args, 0, nargs, 1, args.length);

		return run(nargs);
	}
}
