/*
 * Extends FrameEffect with a third texture. It looks up the "tex3" location and assigns unit 3
 * alongside the parent's uniforms, and on each bind it adds a second stored frame on unit 3,
 * picked by its distance behind writeIndex.
 */
package app.core;

import android.opengl.GLES20;

/**
 * Draws the current frame with fading copies of older ones: the oldest kept frame (tex2) and the
 * one half as old (tex3) leave a trail behind moving things.
 */
public class TrailEffect extends FrameEffect {
    public int texture3Location = -1;

    public TrailEffect(FrameEffectSettings settings) {
        super(settings);
    }

    @Override
    public void queryLocations() {
        super.queryLocations();
        texture3Location = GLES20.glGetUniformLocation(program.handle, "tex3");
    }

    @Override
    public void setUniforms() {
        super.setUniforms();
        // The sampler reads texture unit 3, which bindTexture fills below.
        GLES20.glUniform1i(texture3Location, 3);
    }

    @Override
    public void bindTexture() {
        super.bindTexture();
        // The slot written half a ring ago (the newest one until enough frames are kept).
        int age = Math.min(frames.length / 2, storedCount);
        int index = (writeIndex - age + frames.length) % frames.length;
        frames[index].activate(3);
    }
}
