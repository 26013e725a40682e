/*
 * Effect whose source texture is a TextureRenderer sized from the config and created only for
 * internal sources; release frees that renderer before the shader program.
 */
package com.alvomex.effect;

import com.alvomex.gl.Renderer;
import com.alvomex.gl.TextureRenderer;

public class Simple extends Effect {
    private Renderer renderer = null;

    public Simple(EffectConfig config) {
        super(config);
        if (!externalSource) {
            renderer = new TextureRenderer(this.width, this.height);
        }
    }

    @Override
    protected final Renderer getRenderer() {
        return renderer;
    }

    @Override
    public void release2() {
        // An external source never gets a renderer, so only an owned renderer is released; setting
        // it to null stops a second release from freeing it again.
        if (!externalSource && renderer != null) {
            renderer.release();
        }
        renderer = null;
        super.release2();
    }
}
