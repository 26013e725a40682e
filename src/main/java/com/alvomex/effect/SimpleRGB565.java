/*
 * Effect backed by an RGB565Renderer that is created only for internal sources; getRenderer
 * exposes it to Effect's render and upload paths, and release frees it before the shader program.
 */
package com.alvomex.effect;

import com.alvomex.gl.RGB565Renderer;
import com.alvomex.gl.Renderer;

public class SimpleRGB565 extends Effect {
	private Renderer renderer = null;

	public SimpleRGB565(EffectConfig config) {
		super(config);
		if (!this.externalSource) {
            renderer = new RGB565Renderer(this.width, this.height);
		}
	}

	@Override
	protected final Renderer getRenderer() {
		return renderer;
	}

	@Override
	public final void release2() {
		if (!this.externalSource && renderer != null) {
			renderer.release();
		}
		renderer = null;
		super.release2();
	}
}
