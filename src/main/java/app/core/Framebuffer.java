/*
 * Wraps one GL framebuffer object created on construction. Its colour texture is attached either
 * directly through attachTexture or, on first use, by prepare from the owning filter. bind saves
 * the prior binding in previousFramebuffer so the caller can rebind it afterwards with
 * glBindFramebuffer. getWidth and getHeight report the attached texture's size.
 */
package app.core;

import android.opengl.GLES20;

/**
 * A framebuffer object with one texture as its colour attachment: either a texture attached by
 * the caller (a stage) or the texture of the filter it was made for (attached by prepare()).
 */
public final class Framebuffer {
    public int id;
    public GlTexture attachedTexture;
    public final BaseLayoutParams filter;
    /** The framebuffer that was bound when bind() was last called. */
    public int previousFramebuffer;

    public Framebuffer() {
        this(null);
    }

    public Framebuffer(BaseLayoutParams filter) {
        this.filter = filter;
        int[] ids = new int[1];
        // Needs a current GL context; the name is generated here, but the framebuffer has no
        // storage until a texture is attached.
        GLES20.glGenFramebuffers(1, ids, 0);
        id = ids[0];
    }

    /** Attaches the filter's texture the first time; the framebuffer binding is left as it was. */
    public void prepare() {
        // Runs only while nothing is attached; after that the attachment stays as it is.
        if (attachedTexture == null) {
            int[] binding = new int[1];
            GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, binding, 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, id);
            attachTexture(filter.getTexture());
            // Restoring the earlier binding lets prepare be called in the middle of another pass's
            // drawing.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, binding[0]);
        }
    }

    /** Remembers the current binding in previousFramebuffer, then binds this framebuffer. */
    public void bind() {
        int[] binding = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, binding, 0);
        // Only one level is saved: a second bind before restoring overwrites the first saved
        // binding.
        previousFramebuffer = binding[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, id);
    }

    /** Attaches the texture as colour attachment 0; this framebuffer must be bound. */
    public void attachTexture(GlTexture texture) {
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture.id, 0);
        attachedTexture = texture;
    }

    public int getWidth() {
        // Returns 0 until a texture is attached.
        return attachedTexture != null ? attachedTexture.width : 0;
    }

    public int getHeight() {
        return attachedTexture != null ? attachedTexture.height : 0;
    }

    /** Deletes the framebuffer; the attached texture belongs to its owner and is kept. */
    public void release() {
        if (id != 0) {
            GLES20.glDeleteFramebuffers(1, new int[]{id}, 0);
            // Zeroing id makes a second release skip glDeleteFramebuffers.
            id = 0;
        }
        attachedTexture = null;
    }
}
