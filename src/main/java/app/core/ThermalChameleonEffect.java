/*
 * Extends the palette effect with one time-driven uniform. It looks up the uniform's location with
 * the others and sets it on every dynamic update after the parent's uniforms.
 */
package app.core;

import android.opengl.GLES20;

/** The palette effect with the palette lookup sliding round over time (shift, one turn in 10 s). */
public class ThermalChameleonEffect extends ThermalEffect {
    public int shiftLocation = -1;

    public ThermalChameleonEffect(ThermalSettings settings) {
        super(settings);
    }

    @Override
    public void queryLocations() {
        super.queryLocations();
        // Returns -1 if the shader has no "shift"; GL ignores glUniform calls at location -1.
        shiftLocation = GLES20.glGetUniformLocation(program.handle, "shift");
    }

    @Override
    public void setDynamicUniforms() {
        super.setDynamicUniforms();
        // For example, timeSeconds 23 gives 2.3 % 1 = 0.3, and the value wraps back to 0 every 10
        // seconds.
        GLES20.glUniform1f(shiftLocation, (timeSeconds / 10.0f) % 1.0f);
    }
}
