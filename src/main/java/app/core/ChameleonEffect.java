/*
 * Turns the HSV hue shift round over time, once every 10 seconds.
 */
package app.core;

import android.opengl.GLES20;

/** The HSV change with the hue turning round over time (one turn in 10 s). */
public class ChameleonEffect extends CinematicEffect {
    public ChameleonEffect(HsvSettings settings) {
        super(settings);
    }

    @Override
    public void setDynamicUniforms() {
        super.setDynamicUniforms();
        // For example, a hueShift of 0.3 at 12 s gives 0.3 + 1.2 = 1.5, which wraps to 0.5. The
        // parent's dynamic uniforms are set first.
        GLES20.glUniform1f(hueShiftLocation, (hueShift + timeSeconds / 10.0f) % 1.0f);
    }
}
