package app.core;

import android.opengl.GLES20;

/**
 * How a pass's colour is combined with what the target already holds: kind 0 replaces it (the
 * effect passes and the screen copy), kind 1 blends it by its alpha (the watermark).
 */
public final class BufferHandler {
    /**
     * Any kind other than 1 is treated like 0: blending is turned off.
     */
    public final int kind;

    public BufferHandler(int kind) {
        this.kind = kind;
    }

    /** Sets the blend state before the pass draws. */
    public void begin() {
        if (kind == 1) {
            GLES20.glEnable(GLES20.GL_BLEND);
            // The target's alpha is kept, like the autoconfig scene's blending.
            GLES20.glBlendFuncSeparate(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA, GLES20.GL_ZERO, GLES20.GL_ONE);
        } else {
            GLES20.glDisable(GLES20.GL_BLEND);
        }
    }

    /** Leaves blending off after the pass. */
    public void end() {
        if (kind == 1) {
            GLES20.glDisable(GLES20.GL_BLEND);
        }
    }
}
