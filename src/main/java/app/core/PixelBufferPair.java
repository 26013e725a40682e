/*
 * Allocates two GL pixel pack buffers of one frame each, which needs a current GL context on the
 * calling thread. readPixels then reads into whichever pack buffer the caller has bound, and index
 * picks the buffer in turn.
 */
package app.core;

import android.opengl.GLES20;
import android.opengl.GLES30;

import com.alvomex.opengl.GlWrapper;

/**
 * Two pixel pack buffers used in turn (ids[index]): a frame is read into one while the other, read
 * a frame earlier, is mapped and copied out, so the read-back does not stall the GPU.
 */
public final class PixelBufferPair {
    public final int[] ids = new int[2];
    public int index = 0;
    public final int width;
    public final int height;
    public final boolean rgb565;
    /** Bytes of one frame: rows of 2 (RGB 5-6-5) or 4 bytes per pixel, padded to 4 bytes. */
    public final int bufferSize;

    public PixelBufferPair(int width, int height, boolean rgb565) {
        this.width = width;
        this.height = height;
        this.rgb565 = rgb565;
        // Row bytes are rounded up to a multiple of 4, then multiplied by height. For example,
        // width 1279 in RGB 5-6-5 gives 2558 bytes, rounded to 2560 per row.
        bufferSize = ((width * (rgb565 ? 2 : 4) + 3) & ~3) * height;
        GLES20.glGenBuffers(2, ids, 0);
        for (int id : ids) {
            GLES20.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, id);
            GLES20.glBufferData(GLES30.GL_PIXEL_PACK_BUFFER, bufferSize, null, GLES30.GL_STREAM_READ);
        }
        // Unbinding keeps other GL reads from landing in these buffers by accident.
        GLES20.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, 0);
    }

    /** Reads the bound framebuffer into the bound pixel pack buffer (offset 0). */
    public void readPixels() {
        GlWrapper.glReadPixels(width, height, rgb565 ? GLES20.GL_RGB : GLES20.GL_RGBA,
                rgb565 ? GLES20.GL_UNSIGNED_SHORT_5_6_5 : GLES20.GL_UNSIGNED_BYTE, 0);
    }
}
