package com.alvomex.avi_player;

import java.io.IOException;
import java.nio.ByteBuffer;

// JNI wrapper class around a single native reader instance.
// Opens the native resource and hides the native methods
// behind public methods.
public class AviReader {
	/**
	 * A value of 0 means not open or already closed; every call passes the current value to native
	 * code unchanged.
	 */
	private volatile long handle = 0;
	
	// The handle is the address of the reader on the native side
	private native long OpenFile(String FileName);
	private native int CloseFile(long handle);
	private native int GetFrameBuffer(long handle, ByteBuffer buffer);
	private native byte[] GetFrameBufferArray(long handle);
	private native int ProcessNextFrame(long handle);
	private native int GetStreamId(long handle);
	private native long GetPTS(long handle);
	private native int hasMp3AudioStream(long handle);
	private native int reset(long handle);
	private native int seek(long handle, long msec);
	
	/**
	 * Throws when native open returns 0, so a constructed reader always starts with a nonzero
	 * handle.
	 */
	public AviReader(String fileName) throws IOException {
		handle = OpenFile(fileName);
		if (0 == handle) {
			throw new IOException("Couldn't instantinate native reader");
		}
	}
	
	public final int seekTo(long msecs) {
		return seek(handle, msecs);
	}
	
	public final int readFrame(ByteBuffer buffer) {
		return GetFrameBuffer(handle, buffer);
	}
	
	/**
	 * After close the handle is 0, and later calls pass 0 to native code.
	 */
	public final void close() {
		CloseFile(handle);
		handle = 0;
	}
	
	public final int advanceFrame() {
		return ProcessNextFrame(handle);
	}
	
	public final byte[] getFrameBytes() {
		return GetFrameBufferArray(handle);
	}
	
	public final int currentStreamId() {
		return GetStreamId(handle);
	}
	
	public final long currentPts() {
		return GetPTS(handle);
	}
	
	public final int hasMp3Stream() {
		return hasMp3AudioStream(handle);
	}
	
	public final int resetToStart() {
		return reset(handle);
	}
}
