/*
 * Blurs the frame in two passes. downscale draws the current texture into small through
 * framebuffer, and then the main shader samples small as its second texture. The constructor
 * creates that target and rebinds previousFramebuffer. Each draw saves the viewport, sets it to
 * small's size for the first pass, and restores the framebuffer and viewport before the main pass.
 */
package app.core;

import android.opengl.GLES20;

import com.alvomex.R;

/**
 * Draws the frame into a texture an eighth of its size first; the main shader reads that texture
 * (tex2), whose linear upscaling blurs it, together with the sharp frame (tex0).
 */
public class BlurEffect extends BaseLayoutParams {
    public BaseLayoutParams downscale;
    public GlTexture small;
    public final Framebuffer framebuffer;

    public BlurEffect(EffectSettings settings) {
        super(settings);
        samplesTexture2 = true;
        EffectSettings copy = new EffectSettings();
        copy.effectClass = BaseLayoutParams.class;
        copy.vertexShaderRes = R.raw.vs_simple;
        copy.fragmentShaderRes = R.raw.fs_simple;
        // For example, a 1280x720 frame gives a 160x90 target. The max with 1 keeps a frame
        // narrower than 8 pixels from producing a zero-sized texture.
        copy.width = Math.max(1, width / 8);
        copy.height = Math.max(1, height / 8);
        copy.externalTexture = true;
        downscale = new BaseLayoutParams(copy);
        small = new GlTexture(copy.width, copy.height, pixelType);
        framebuffer = new Framebuffer();
        framebuffer.bind();
        framebuffer.attachTexture(small);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer.previousFramebuffer);
    }

    @Override
    public void draw() {
        // The viewport is saved because the small pass changes it and the main pass must draw at
        // the caller's size.
        int[] viewport = ArgChecks.currentViewport();
        framebuffer.bind();
        GLES20.glViewport(0, 0, small.width, small.height);
        // The downscale pass reads the same input the main pass gets, so small must be filled
        // before super.draw samples it.
        downscale.texture = getTexture();
        downscale.draw();
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer.previousFramebuffer);
        GLES20.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
        super.draw();
    }

    @Override
    public GlTexture texture2() {
        return small;
    }

    @Override
    public void release() {
        if (downscale != null) {
            downscale.release();
            downscale = null;
        }
        if (small != null) {
            small.release();
            small = null;
        }
        // framebuffer is final and created in the constructor, so unlike the other fields it is
        // released without a null check.
        framebuffer.release();
        super.release();
    }
}
