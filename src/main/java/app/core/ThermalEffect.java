package app.core;

import android.opengl.GLES20;

/** Colours the frame by looking its brightness up in a palette drawable (tex2). */
public class ThermalEffect extends BaseLayoutParams {
    public GlTexture palette;

    public ThermalEffect(ThermalSettings settings) {
        super(settings);
        palette = new GlTexture(settings.palette);
    }

    @Override
    public void queryLocations() {
        super.queryLocations();
        texture2Location = GLES20.glGetUniformLocation(program.handle, "tex2");
    }

    @Override
    public void setUniforms() {
        super.setUniforms();
        GLES20.glUniform1i(texture2Location, 2);
    }

    @Override
    public void bindTexture() {
        super.bindTexture();
        palette.activate(2);
    }

    @Override
    public void release() {
        if (palette != null) {
            palette.release();
            palette = null;
        }
        super.release();
    }
}
