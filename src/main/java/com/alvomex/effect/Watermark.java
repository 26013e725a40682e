/*
 * Simple effect built from one static WatermarkConfig that draws a texture loaded from the
 * app_watermark drawable. prepareRender binds only that texture, not the renderer Simple owns, and
 * release frees the texture before Simple's cleanup.
 */
package com.alvomex.effect;

import android.util.Log;

import com.alvomex.GarudaApplication;
import com.alvomex.R;
import com.alvomex.gl.TextureRenderer;
import com.alvomex.util.Logger;

public class Watermark extends Simple {
	private static final String TAG = Watermark.class.getSimpleName();
	private static final Logger logger = new Logger(TAG, Log.DEBUG);
	private static final WatermarkConfig config = new WatermarkConfig();
	protected TextureRenderer watermark;

	public Watermark() {
		super(config);
		
		String message = TAG + ":Watermark() [" + this + "]";
		this.watermark = new TextureRenderer(GarudaApplication.getContext(), R.drawable.app_watermark);
	}

	@Override
	public final void prepareRender() {
		program.use();
		watermark.bind(program);
	}
	
	@Override
	public final void release2() {
		String message = TAG + ":release() [" + this + "]";
		if (watermark != null) {
			watermark.release();
			// Set to null so that a repeated release skips it.
			watermark = null;
		}
		super.release2();
		String doneMessage = TAG + ":release()<=";
	}
}
