/*
 * Owns one GL texture name and its size; the texture is made empty for rendering, decoded from a
 * drawable, or left unbound for the caller to fill. Every constructor except the bare one, and
 * upload, binds the texture to GL_TEXTURE_2D on the active unit and sets linear filtering with
 * clamped edges, so creating a texture changes the current binding.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.alvomex.GarudaApplication;

/**
 * One GL_TEXTURE_2D texture: empty at a given size (a render target or a frame copy), holding a
 * drawable, or filled by its user after bind(). Needs a current GL context.
 */
public class GlTexture {
    public int id;
    public int width;
    public int height;

    /** Generates the texture name only; the caller binds it and uploads the pixels. */
    public GlTexture() {
        // width and height stay 0 here until upload or the sizing constructor sets them.
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        id = ids[0];
    }

    /**
     * An empty texture of the given size: RGB 5-6-5 when pixelType is GL_UNSIGNED_SHORT_5_6_5,
     * otherwise RGBA with one byte per channel.
     */
    public GlTexture(int width, int height, int pixelType) {
        this();
        this.width = width;
        this.height = height;
        bind();
        setDefaultParameters();
        // Any pixelType other than 5-6-5 gives RGBA with unsigned bytes, four bytes per texel;
        // 5-6-5 gives two bytes per texel.
        if (pixelType == GLES20.GL_UNSIGNED_SHORT_5_6_5) {
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB, width, height, 0, GLES20.GL_RGB, pixelType, null);
        } else {
            // Null data allocates storage without uploading any pixels.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        }
    }

    /** A texture holding the drawable resource's pixels, unscaled. */
    public GlTexture(int drawableRes) {
        this();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inScaled off, the bitmap keeps the resource's pixel size instead of being scaled
        // for screen density.
        options.inScaled = false;
        Bitmap bitmap = BitmapFactory.decodeResource(GarudaApplication.getAppContext().getResources(), drawableRes, options);
        upload(bitmap);
        // texImage2D has already copied the pixels into GL, so the bitmap can be recycled at once.
        bitmap.recycle();
    }

    /** Replaces the texture's pixels and size with the bitmap's. */
    public final void upload(Bitmap bitmap) {
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        bind();
        setDefaultParameters();
        // Uploads level 0 only; no mipmaps are built, which fits the linear, non-mipmap
        // minification filter.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
    }

    public final void bind() {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id);
    }

    /** Binds the texture to the given texture unit. */
    public final void activate(int unit) {
        // The given unit stays active after the call, so later texture calls act on it.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
        bind();
    }

    public void release() {
        if (id != 0) {
            GLES20.glDeleteTextures(1, new int[]{id}, 0);
            // Zeroing id makes a second release skip glDeleteTextures.
            id = 0;
        }
    }

    /** Linear filtering and clamped edges for the texture bound to GL_TEXTURE_2D. */
    public static void setDefaultParameters() {
        // Acts on whatever texture is bound to GL_TEXTURE_2D, so the target must be bound first.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }
}
