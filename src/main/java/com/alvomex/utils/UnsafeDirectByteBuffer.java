/*
 * Wraps ByteBuffer.allocateDirect. The memory lies outside the Java heap, where GL and native code
 * can use it, and its byte order is big-endian until a caller changes it.
 */
package com.alvomex.utils;

import java.nio.ByteBuffer;

/**
 * Direct byte buffers for frame data that GL reads into and the native copies work on.
 */
public final class UnsafeDirectByteBuffer
{
	private UnsafeDirectByteBuffer()
	{
	}

	/** A direct buffer of the given capacity (position 0, limit = capacity). */
	public static ByteBuffer allocate(int capacity)
	{
		return ByteBuffer.allocateDirect(capacity);
	}
}
