/*
 * Wraps a GL texture and framebuffer pair of fixed size and pixel format behind the
 * ByteBufferProcessor calls. The constructor attaches the texture and then restores the earlier
 * binding. A caller brackets drawing between start() and stop() and calls write() while the page
 * is bound to read pixels into a buffer. Calling clear() releases the GL objects, after which
 * getTexture() returns null.
 */
package app.core;

import android.opengl.GLES20;

import java.nio.ByteBuffer;

/**
 * An offscreen render target: a texture of the given size behind a framebuffer, RGB 5-6-5 or RGBA.
 * start() makes it the drawing target, write() reads its pixels back (rows packed to the given
 * alignment), getTexture() hands the picture on.
 */
public final class StreamPage implements ByteBufferProcessor {
    public final int width;
    public final int height;
    public final int packAlignment;
    public final boolean rgb565;
    public GlTexture texture;
    public final Framebuffer framebuffer;

    public StreamPage(int width, int height, int packAlignment, boolean rgb565) {
        this.width = width;
        this.height = height;
        this.packAlignment = packAlignment;
        this.rgb565 = rgb565;
        // The texture's pixel type matches the type write() reads with, so readback returns the
        // format the texture stores: 2 bytes per pixel for 5-6-5, 4 for RGBA.
        texture = new GlTexture(width, height, rgb565 ? GLES20.GL_UNSIGNED_SHORT_5_6_5 : GLES20.GL_UNSIGNED_BYTE);
        framebuffer = new Framebuffer();
        // The framebuffer must be bound to attach the texture; the binding held in
        // previousFramebuffer is then restored, so constructing a page does not redirect drawing.
        framebuffer.bind();
        framebuffer.attachTexture(texture);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer.previousFramebuffer);
    }

    /** Binds the page's framebuffer and sets the viewport to the whole page. */
    @Override
    public void start() {
        framebuffer.bind();
        GLES20.glViewport(0, 0, width, height);
    }

    /** Returns drawing to the default framebuffer. */
    @Override
    public void stop() {
        // Binds framebuffer 0, not the binding that was current before start().
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /** Reads the bound page's pixels into the buffer at its position. */
    @Override
    public void write(ByteBuffer byteBuffer) {
        // Rows start on multiples of packAlignment bytes. For example, a width of 3 in 5-6-5 gives
        // 6-byte rows, which alignment 4 pads to 8, so the buffer needs 8 × height bytes from its
        // position. The page must be bound (start()) so that glReadPixels reads it.
        GLES20.glPixelStorei(GLES20.GL_PACK_ALIGNMENT, packAlignment);
        GLES20.glReadPixels(0, 0, width, height, rgb565 ? GLES20.GL_RGB : GLES20.GL_RGBA,
                rgb565 ? GLES20.GL_UNSIGNED_SHORT_5_6_5 : GLES20.GL_UNSIGNED_BYTE, byteBuffer);
    }

    /** Deletes the framebuffer and the texture. */
    @Override
    public void clear() {
        framebuffer.release();
        if (texture != null) {
            texture.release();
            // After clear, getTexture returns null, and a second clear skips the texture.
            texture = null;
        }
    }

    @Override
    public int capacity() {
        // The page's width and height are what capacity and remaining report through the
        // ByteBufferProcessor interface.
        return width;
    }

    @Override
    public int remaining() {
        return height;
    }

    @Override
    public GlTexture getTexture() {
        return texture;
    }
}
