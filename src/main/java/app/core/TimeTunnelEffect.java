/*
 * Creates the memory texture lazily, on the first request for the second texture. After each
 * parent draw it copies the viewport's pixels into that texture, and release frees it before the
 * parent's resources.
 */
package app.core;

import android.opengl.GLES20;

/**
 * Feeds its own output back: after each draw the result is copied into a memory texture that the
 * next draw reads (tex2), so earlier pictures repeat inside the new one.
 */
public class TimeTunnelEffect extends BaseLayoutParams {
    public GlTexture memory;

    public TimeTunnelEffect(EffectSettings settings) {
        super(settings);
        samplesTexture2 = true;
    }

    @Override
    public GlTexture texture2() {
        if (memory == null) {
            // Created at first use, with the effect's own width, height and pixel type.
            memory = new GlTexture(width, height, pixelType);
        }
        return memory;
    }

    @Override
    public void draw() {
        super.draw();
        // Copies what was just drawn in the current viewport from the bound framebuffer.
        int[] viewport = ArgChecks.currentViewport();
        // The memory texture must be bound for glCopyTexSubImage2D to write into it.
        memory.bind();
        // The copy is clamped to the texture size: a 1280×720 viewport with a 640×360 texture
        // copies the 640×360 region at the viewport's origin into the texture's corner.
        GLES20.glCopyTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, viewport[0], viewport[1], Math.min(width, viewport[2]), Math.min(height, viewport[3]));
    }

    @Override
    public void release() {
        if (memory != null) {
            memory.release();
            memory = null;
        }
        super.release();
    }
}
