/*
 * A ShaderPass that binds tex0, an optional second texture on unit 2 and an alpha uniform, and
 * wraps each draw in the optional BufferHandler's begin and end. externalAllowed decides who owns
 * the texture. The pass's own texture is made lazily at the pass size and deleted in release,
 * while an external one is never made or deleted here. Subclasses enable the second sampler by
 * setting samplesTexture2 and overriding texture2; the flag must be set before queryLocations
 * runs, or the location stays -1.
 */
package app.core;

import android.opengl.GLES20;

/**
 * The plain effect pass: draws its texture (tex0) through its shader pair. Unless the settings ask
 * for an external texture, the pass owns its texture, an empty one of the pass size that the
 * renderer draws the camera picture into; an external texture is set on texture by its user.
 */
public class BaseLayoutParams extends ShaderPass {
    public GlTexture texture;
    /**
     * Copied from settings.externalTexture. When it is true, getTexture returns whatever was
     * assigned, which may be null.
     */
    public final boolean externalAllowed;
    /** Pixel type of the pass's own texture (0 for RGBA bytes). */
    public final int pixelType;
    /** Location of the second sampler (tex2) for the passes that bind one. */
    public int texture2Location = -1;
    /** Whether the shader samples a second texture (tex2, unit 2), the one texture2() gives. */
    public boolean samplesTexture2 = false;

    public BaseLayoutParams(EffectSettings settings) {
        this(settings, 0);
    }

    /** A filter pass; a drawable named by the settings becomes its texture. */
    public BaseLayoutParams(FilterSettings settings) {
        this(settings, 0);
        // A texture resource of 0 means none, and the pass then relies on getTexture.
        if (settings.textureRes != 0) {
            texture = new GlTexture(settings.textureRes);
        }
    }

    public BaseLayoutParams(EffectSettings settings, int pixelType) {
        super(settings);
        this.externalAllowed = settings.externalTexture;
        this.pixelType = pixelType;
    }

    /** The texture sampled as tex0; the pass's own one is made on first use. */
    @Override
    public GlTexture getTexture() {
        // Made once, on the first call, with the width and height the pass has at that moment.
        if (texture == null && !externalAllowed) {
            texture = new GlTexture(width, height, pixelType);
        }
        return texture;
    }

    /** Whether the pass can draw from the texture: a live 2D texture. */
    public boolean supports(GlTexture texture) {
        // Id 0 is GL's no-texture name, so a released or never-created texture is refused.
        return texture != null && texture.id != 0;
    }

    /** The texture bound on unit 2 before each draw, or null for none. */
    public GlTexture texture2() {
        return null;
    }

    @Override
    public void queryLocations() {
        super.queryLocations();
        // Queried every time; a shader without an alpha uniform gives -1, and setDynamicUniforms
        // then skips it.
        alphaLocation = GLES20.glGetUniformLocation(program.handle, "alpha");
        if (samplesTexture2) {
            // Looked up only when the subclass asked for a second sampler.
            texture2Location = GLES20.glGetUniformLocation(program.handle, "tex2");
        }
    }

    @Override
    public void setUniforms() {
        super.setUniforms();
        if (samplesTexture2) {
            // Points the tex2 sampler at texture unit 2, the unit bindTexture activates the second
            // texture on.
            GLES20.glUniform1i(texture2Location, 2);
        }
    }

    @Override
    public void bindTexture() {
        super.bindTexture();
        GlTexture second = texture2();
        if (second != null) {
            second.activate(2);
        }
    }

    @Override
    public void setDynamicUniforms() {
        super.setDynamicUniforms();
        if (alphaLocation != -1) {
            GLES20.glUniform1f(alphaLocation, alpha);
        }
    }

    @Override
    public void draw() {
        // Read once into a local, so begin and end pair on the same handler even if the field
        // changes during the draw.
        BufferHandler handler = bufferHandler;
        if (handler != null) {
            handler.begin();
        }
        super.draw();
        if (handler != null) {
            handler.end();
        }
    }

    /** Deletes the program and the pass's own texture; an external texture is left to its owner. */
    @Override
    public void release() {
        // Only the pass's own texture is deleted; the field is cleared either way.
        if (texture != null && !externalAllowed) {
            texture.release();
        }
        texture = null;
        // Handle 0 marks the program as already deleted, so a second release deletes nothing.
        if (program.handle != 0) {
            GLES20.glDeleteProgram(program.handle);
            program.handle = 0;
        }
    }
}
