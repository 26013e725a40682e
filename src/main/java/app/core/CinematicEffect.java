/*
 * Hue, saturation and brightness effect. Its values are read from the settings once;
 * queryLocations looks up the uniforms after the program is built, and setUniforms uploads the
 * values into them.
 */
package app.core;

import android.opengl.GLES20;

/** Shifts the frame's hue, adds to its saturation and scales its brightness (in HSV). */
public class CinematicEffect extends BaseLayoutParams {
    public final float hueShift;
    public final float saturation;
    public final float brightness;
    /**
     * The -1 locations stay until queryLocations runs; GL ignores uploads to location -1.
     */
    public int hueShiftLocation = -1;
    public int saturationLocation = -1;
    public int brightnessLocation = -1;

    public CinematicEffect(HsvSettings settings) {
        super(settings);
        hueShift = settings.hueShift;
        saturation = settings.saturation;
        brightness = settings.brightness;
    }

    @Override
    public void queryLocations() {
        super.queryLocations();
        hueShiftLocation = GLES20.glGetUniformLocation(program.handle, "hue_shift");
        saturationLocation = GLES20.glGetUniformLocation(program.handle, "saturation");
        brightnessLocation = GLES20.glGetUniformLocation(program.handle, "brightness");
    }

    @Override
    public void setUniforms() {
        super.setUniforms();
        // Must run after queryLocations, or the values go to location -1 and have no effect.
        GLES20.glUniform1f(hueShiftLocation, hueShift);
        GLES20.glUniform1f(saturationLocation, saturation);
        GLES20.glUniform1f(brightnessLocation, brightness);
    }
}
