/*
 * Makes the on-screen surface usable wherever a ByteBufferProcessor is expected: start() points
 * drawing at it, and write() copies what was drawn back into memory, while stop() and clear() do
 * nothing.
 */
package app.core;

import android.opengl.GLES20;

import java.nio.ByteBuffer;

/** The window surface (default framebuffer) of the given size as a render target. */
public final class DisplayTarget implements ByteBufferProcessor {
    public final int width;
    public final int height;
    public final boolean rgb565;

    public DisplayTarget(int width, int height, boolean rgb565) {
        this.width = width;
        this.height = height;
        this.rgb565 = rgb565;
    }

    /** Binds the default framebuffer with a viewport over the whole surface. */
    @Override
    public void start() {
        // Framebuffer 0 is the window surface; the viewport must cover width by height, or draws
        // fill only part of it.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void stop() {
    }

    /** Reads the surface's pixels into the buffer at its position. */
    @Override
    public void write(ByteBuffer byteBuffer) {
        // With rgb565 each pixel takes 2 bytes, otherwise 4, so a 720 by 1280 surface needs
        // 1,843,200 or 3,686,400 bytes remaining in the buffer.
        GLES20.glReadPixels(0, 0, width, height, rgb565 ? GLES20.GL_RGB : GLES20.GL_RGBA,
                rgb565 ? GLES20.GL_UNSIGNED_SHORT_5_6_5 : GLES20.GL_UNSIGNED_BYTE, byteBuffer);
    }

    /** The surface belongs to its view; there is nothing to free. */
    @Override
    public void clear() {
    }

    @Override
    public int capacity() {
        return width;
    }

    @Override
    public int remaining() {
        return height;
    }

    /** A window surface has no texture. */
    @Override
    public GlTexture getTexture() {
        return null;
    }
}
