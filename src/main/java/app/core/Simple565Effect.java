/*
 * Passes the GL pixel type GL_UNSIGNED_SHORT_5_6_5 to BaseLayoutParams and changes nothing else.
 */
package app.core;

import android.opengl.GLES20;

/** The plain pass drawing from an RGB 5-6-5 texture, for 16-bit frame formats. */
public class Simple565Effect extends BaseLayoutParams {
    public Simple565Effect(EffectSettings settings) {
        super(settings, GLES20.GL_UNSIGNED_SHORT_5_6_5);
    }
}
