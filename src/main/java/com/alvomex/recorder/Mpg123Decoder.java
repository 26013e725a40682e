/*
 * Wraps a native MPEG audio decoder behind a long handle. A constructor either creates an empty
 * decoder or opens a file, and keeps the handle. Each instance method passes that handle to its
 * native counterpart. Static methods set up and release the library and read a file's settings
 * into AudioConfig. FrameInfo is passed to readFrame, and close releases the handle.
 */
package com.alvomex.recorder;

import java.io.IOException;
import java.nio.ByteBuffer;

public class Mpg123Decoder {

	/**
	 * Native decoder handle: zero means creation failed or close has run.
	 */
	private long handle;
	private native long createDecoder();
	private native long openFile(String fileName);
	private native int readAudioFrame(long handle, ByteBuffer buf, int offset, FrameInfo info);
	private native int decodeBuffer(long handle, byte [] buf, int offset, ByteBuffer out, int outLen, Object error);
	private native void closeDecoder(long handle);
	private native long seekFrame(long handle, long offset, int whence);
	private native long tellFrame(long handle);

	public static native void initLibrary();
	public static native void deinitLibrary();
	public static native int getAudioConfig(String mp3FileName, AudioConfig conf);

	public Mpg123Decoder(){
		handle = createDecoder();
		// A zero handle means native creation failed, so construction throws rather than leave an
		// unusable object.
		if (0 == handle)
			throw new RuntimeException("Couldn't instantinate native decoder");
		
	}
	
	public Mpg123Decoder(String fileName) throws IOException{
		handle = openFile(fileName);
		if (0 == handle)
			throw new IOException("Can't open file: "+fileName);		
	}	
	
	public final int readFrame(ByteBuffer buf, int offset, FrameInfo info){
		return readAudioFrame(handle, buf, offset, info);
	}
	public final int decode(byte [] in, int inLen, ByteBuffer out, int outLen, Object error){
		return decodeBuffer(handle, in, inLen, out, outLen, error); 
	}
	public final long seekTo(long offset, SeekPos seekPos){
		return seekFrame(handle, offset, seekPos.get());
	}
	public final long getFramePosition(){
		return tellFrame(handle);
	}
	public final void close(){
		closeDecoder(handle);
		// Zeroing the handle after release marks this decoder as closed.
		handle = 0;
	}
	
	
	static class AudioConfig {
		public int encoding;
		public long rate;
		public byte channels;
		public byte layer;
	}
	
	static class FrameInfo {
		public byte [] channelMask;
		public int mask;
		public long sampleRate;
		public int encoding;
		public byte channels;
		public byte spf;
		public long framesLeft;
	}

	/**
	 * The values 0, 1 and 2 are sent as the whence argument of native seekFrame.
	 */
	static enum SeekPos {
		SEEK_SET(0),
		SEEK_CUR(1),
		SEEK_END(2);
		

		private final int val;
		
		private SeekPos(int val){
			this.val = val;
		}
		
		public int get(){
			return val;
		}
	}	
}
