/*
 * Copies the tint colour, contrast and brightness from the settings at construction. It looks up
 * their uniform locations with the parent's and sets them whenever the parent's uniforms are set,
 * so later changes to the settings are not seen.
 */
package app.core;

import android.opengl.GLES20;

/**
 * Tints the frame's brightness with a colour (tint: red, green, blue scales and the tint amount),
 * after a contrast and brightness change.
 */
public class TwoToneColorProgram extends BaseLayoutParams {
    public final float[] tint;
    public final float contrast;
    public final float brightness;
    public int tintLocation = -1;
    public int contrastLocation = -1;
    public int brightnessLocation = -1;

    public TwoToneColorProgram(ColorTintSettings settings) {
        super(settings);
        // The fourth component, alphaScale, is the tint amount, kept in the same array so that one
        // vec4 uniform carries all four.
        tint = new float[]{settings.redScale, settings.greenScale, settings.blueScale, settings.alphaScale};
        contrast = settings.contrast;
        brightness = settings.brightness;
    }

    @Override
    public void queryLocations() {
        super.queryLocations();
        tintLocation = GLES20.glGetUniformLocation(program.handle, "tint");
        contrastLocation = GLES20.glGetUniformLocation(program.handle, "contrast");
        brightnessLocation = GLES20.glGetUniformLocation(program.handle, "brightness");
    }

    @Override
    public void setUniforms() {
        super.setUniforms();
        // The count of 1 uploads a single vec4 from the start of tint.
        GLES20.glUniform4fv(tintLocation, 1, tint, 0);
        GLES20.glUniform1f(contrastLocation, contrast);
        GLES20.glUniform1f(brightnessLocation, brightness);
    }
}
