/*
 * Effect that keeps a ring of Yuv420Renderers so that each frame is drawn alongside an older one.
 * Uploads go to the renderer at writeIndex. prepareRender binds that renderer at slot 0 and the
 * one at readIndex at slot 2, then advances both indices.
 */
package com.alvomex.effect;

import com.alvomex.gl.Renderer;
import com.alvomex.gl.Yuv420Renderer;

public class TimeHistoryEffect extends Effect {
	protected Yuv420Renderer renderers[];
	protected final TimeHistoryEffect$TimeHistoryEffectConfig config;
	protected final int historyLength;
	protected int writeIndex = 0;
	protected int readIndex = 0;
	protected int frameCount = 0;

	public TimeHistoryEffect(TimeHistoryEffect$TimeHistoryEffectConfig config) {
		super(config);
		this.config = config;
		renderers = new Yuv420Renderer[config.historySize];
		if (!this.externalSource) {
			for(int i = 0; i < renderers.length; i++) {
				renderers[i] = new Yuv420Renderer(this.width, this.height);
			}
		}
		this.historyLength = config.historySize - 1;
	}

	@Override
	protected Renderer getRenderer() {
		return renderers[writeIndex];
	}

	// ////////////////////////////
	// Render pipeline

	@Override
	public void prepareRender() {
		program.use();
		renderers[writeIndex].bind(program, 0);
		renderers[readIndex].bind(program, 2);

		// The indices cycle over historySize - 1 slots. With historySize 4, writes go to slots 0,
		// 1, 2, 0 and so on. readIndex stays 0 for the first three frames; from the fourth frame
		// on it reads the slot just after the one being written, for example slot 1 while slot 0
		// is written.
		writeIndex = (writeIndex + 1) % historyLength;
		frameCount++;

		if (frameCount > historyLength) {
			frameCount = historyLength;
		}

		if (frameCount < historyLength) {
			readIndex = 0;
		} else {
			readIndex = (writeIndex + 1) % historyLength;
		}
	}

	@Override
	public final void release2() {
		if (renderers != null) {
			if (!this.externalSource) {
				for (Yuv420Renderer r : renderers) {
					r.release();
				}
			}
			for (int i = 0; i < renderers.length; i++) {
				renderers[i] = null;
			}
		}
		renderers = null;
		super.release2();
	}
}
