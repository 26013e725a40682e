package com.alvomex.opengl;

import android.opengl.GLES30;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;

/**
 * Stands in for the app's native library part of com.alvomex.opengl.GlWrapper (the JNI buffer
 * copies and the pixel-pack glReadPixels), doing the same work in Java.
 */
@Implements(GlWrapper.class)
public class ShadowGlWrapper
{

	/** Copies the source buffer's bytes (from index 0, as many as both hold) into the destination. */
	@Implementation
	protected static void native_copyDirectBuffer(ByteBuffer srcBuffer, ByteBuffer dstBuffer)
	{
		int count = Math.min(srcBuffer.capacity(), dstBuffer.capacity());
		ByteBuffer src = srcBuffer.duplicate();
		src.clear();
		src.limit(count);
		ByteBuffer dst = dstBuffer.duplicate();
		dst.clear();
		dst.put(src);
	}

	/**
	 * Copies an image plane row by row (rowStride apart in the source) into tightly packed rows of
	 * width * pixelStride bytes in the destination.
	 */
	@Implementation
	protected static void native_copyImageReaderBuffer(ByteBuffer srcBuffer, ByteBuffer dstBuffer, int width,
			int height, int pixelStride, int rowStride)
	{
		int rowBytes = width * pixelStride;
		ByteBuffer src = srcBuffer.duplicate();
		ByteBuffer dst = dstBuffer.duplicate();
		dst.clear();
		for (int row = 0; row < height; row++)
		{
			int start = row * rowStride;
			if (start + rowBytes > src.capacity() || dst.remaining() < rowBytes)
			{
				break;
			}
			src.clear();
			src.position(start);
			src.limit(start + rowBytes);
			dst.put(src);
		}
	}

	/** glReadPixels into the bound pixel pack buffer at the given offset. */
	@Implementation
	protected static void native_glReadPixels(int x, int y, int width, int height, int format, int type,
			long ptr_offset)
	{
		GLES30.glReadPixels(x, y, width, height, format, type, (int) ptr_offset);
	}
}
