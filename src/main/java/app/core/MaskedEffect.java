package app.core;

import android.opengl.GLES20;

/**
 * Draws the frame together with a mask or colour-map drawable (tex2), picked for the output size:
 * start up to 240 lines, end up to 480 lines, offset above.
 */
public class MaskedEffect extends BaseLayoutParams {
    public GlTexture mask;

    public MaskedEffect(ByteCounterState settings) {
        super(settings);
        int res = height <= 240 ? settings.start : height <= 480 ? settings.end : settings.offset;
        mask = new GlTexture(res);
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
        mask.activate(2);
    }

    @Override
    public void release() {
        if (mask != null) {
            mask.release();
            mask = null;
        }
        super.release();
    }
}
