/*
 * Splits a separable blur into two draws of the same shader, which reads a uniform named direction
 * as its texel step. The public constructor builds the vertical outer pass plus a horizontal inner
 * pass and a framebuffer over the texture blurred. draw renders the inner pass into blurred, then
 * the outer pass samples blurred instead of its own input.
 */
package app.core;

import android.opengl.GLES20;

/**
 * A two-pass Gaussian blur with one shader: an inner pass blurs the frame across (direction one
 * texel in x) into a texture, and this pass blurs that texture down (one texel in y).
 */
public class GaussianBlurEffect extends BaseLayoutParams {
    public final float stepX;
    public final float stepY;
    public int directionLocation = -1;
    public GaussianBlurEffect horizontal;
    public GlTexture blurred;
    public Framebuffer framebuffer;

    public GaussianBlurEffect(EffectSettings settings) {
        // The texel step is one over the size: a frame 720 high gives a y step of 1/720, about
        // 0.00139.
        this(settings, 0.0f, 1.0f / settings.height);
        EffectSettings first = settings.clone();
        first.externalTexture = true;
        // Built with the three-argument constructor, so the inner pass has no inner pass, texture
        // or framebuffer of its own.
        horizontal = new GaussianBlurEffect(first, 1.0f / settings.width, 0.0f);
        blurred = new GlTexture(width, height, pixelType);
        framebuffer = new Framebuffer();
        framebuffer.bind();
        framebuffer.attachTexture(blurred);
        // Restores the binding saved by bind, so construction leaves the caller's framebuffer
        // current.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer.previousFramebuffer);
    }

    /** One blur pass with the given texel step. */
    public GaussianBlurEffect(EffectSettings settings, float stepX, float stepY) {
        super(settings);
        this.stepX = stepX;
        this.stepY = stepY;
    }

    @Override
    public void queryLocations() {
        super.queryLocations();
        // glGetUniformLocation returns -1 when the shader has no direction uniform, and GL ignores
        // uniform calls at location -1.
        directionLocation = GLES20.glGetUniformLocation(program.handle, "direction");
    }

    @Override
    public void setUniforms() {
        super.setUniforms();
        GLES20.glUniform2f(directionLocation, stepX, stepY);
    }

    @Override
    public void bindTexture() {
        if (blurred != null) {
            // Only the outer pass has blurred, so only it swaps its input for the blurred texture;
            // the inner pass binds its normal input.
            blurred.activate(0);
        } else {
            super.bindTexture();
        }
    }

    @Override
    public void draw() {
        if (horizontal != null) {
            // The viewport is saved and restored because the inner pass draws into another target
            // at blurred's size.
            int[] viewport = ArgChecks.currentViewport();
            framebuffer.bind();
            GLES20.glViewport(0, 0, blurred.width, blurred.height);
            // The inner pass reads the outer pass's input texture on every draw.
            horizontal.texture = getTexture();
            horizontal.draw();
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer.previousFramebuffer);
            GLES20.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
        }
        super.draw();
    }

    @Override
    public void release() {
        if (horizontal != null) {
            horizontal.release();
            horizontal = null;
        }
        if (blurred != null) {
            blurred.release();
            blurred = null;
        }
        if (framebuffer != null) {
            framebuffer.release();
            framebuffer = null;
        }
        super.release();
    }
}
