/*
 * Effect that renders from a Yuv420Renderer it owns when the source is internal. prepareRender
 * makes the program current and binds the renderer at slot 0. release frees the renderer before
 * the shader program.
 */
package com.alvomex.effect;

import android.util.Log;

import com.alvomex.gl.Renderer;
import com.alvomex.gl.Yuv420Renderer;

public class Simple420 extends Effect {
    private Yuv420Renderer renderer = null;

    public Simple420(EffectConfig config) {
        super(config);
        if (!externalSource) {
            renderer = new Yuv420Renderer(this.width, this.height);
        }
    }

    @Override
    protected void prepareRender() {
        // With an external source and no renderer, the frame is left unbound and only an error is
        // logged, instead of dereferencing null.
        if (externalSource && renderer == null) {
            Log.e("Effect::Simple420", "try to render effect with external texture when it hasn't already set");
        } else {
            program.use();
            renderer.bind(program, 0);
        }
    }

    @Override
    public void release2() {
        if (!externalSource && renderer != null) {
            renderer.release();
        }
        renderer = null;
        super.release2();
    }

    @Override
    protected final Renderer getRenderer() {
        return renderer;
    }
}
