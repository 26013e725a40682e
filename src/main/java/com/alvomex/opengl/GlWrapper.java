/*
 * Static Java entry points onto native buffer-copy and OpenGL helpers; each public method forwards
 * its arguments to a private native method, adding only a fixed read origin for glReadPixels.
 */
package com.alvomex.opengl;

import androidx.annotation.Keep;

import java.nio.ByteBuffer;

public class GlWrapper {

    @Keep
    private static native void native_copyDirectBufferStd(ByteBuffer dstBuffer, ByteBuffer srcBuffer);

    /**
     * Takes source then destination, the reverse of the parameter order of
     * native_copyDirectBufferStd above.
     */
    @Keep
    private static native void native_copyDirectBuffer(ByteBuffer srcBuffer, ByteBuffer dstBuffer);

    @Keep
    private static native void native_copyImageReaderBuffer(ByteBuffer srcBuffer, ByteBuffer dstBuffer, int width,
                                                            int height, int pixelStride, int rowStride);

    @Keep
    private static native void native_glReadPixels(int x, int y, int width, int height, int format,
                                                   int type, long ptr_offset);

    @Keep
    private static native void native_glBufferData(int target, int size, long data_ptr, int usage);

    /**
     * Passes src and dst in the order native_copyDirectBuffer declares them.
     */
    public static void copyDirectBuffer(ByteBuffer src, ByteBuffer dst) {
        native_copyDirectBuffer(src, dst);
    }

    public static void copyImageReaderBuffer(ByteBuffer srcBuffer, ByteBuffer dstBuffer,
                                             int width, int height, int pixelStride, int rowStride) {
        // Pixel stride and row stride are passed through unchanged with width and height.
        native_copyImageReaderBuffer(srcBuffer, dstBuffer, width, height, pixelStride, rowStride);
    }

    /**
     * Always reads from the origin (0, 0); offset goes through as the native long ptr_offset.
     */
    public static void glReadPixels(int width, int height, int format, int type, long offset) {
        native_glReadPixels(0, 0, width, height, format, type, offset);
    }

}
