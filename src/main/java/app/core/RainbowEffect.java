/*
 * Feeds the rainbow settings to the shader program. queryLocations must run after the program is
 * built and before setUniforms; otherwise the locations stay -1 and GL ignores the uploads.
 */
package app.core;

import android.opengl.GLES20;

/** Lays moving rainbow bands over the frame: direction 1 horizontal, 2 vertical, 3 radial. */
public class RainbowEffect extends BaseLayoutParams {
    public final int direction;
    public final float strength;
    public int directionLocation = -1;
    public int strengthLocation = -1;

    public RainbowEffect(RainbowSettings settings) {
        super(settings);
        direction = settings.direction;
        strength = settings.strength;
    }

    @Override
    public void queryLocations() {
        super.queryLocations();
        directionLocation = GLES20.glGetUniformLocation(program.handle, "direction");
        strengthLocation = GLES20.glGetUniformLocation(program.handle, "strength");
    }

    @Override
    public void setUniforms() {
        super.setUniforms();
        // direction is uploaded as a float, so the shader reads 1, 2 or 3 as 1.0, 2.0 or 3.0.
        GLES20.glUniform1f(directionLocation, direction);
        GLES20.glUniform1f(strengthLocation, strength);
    }
}
