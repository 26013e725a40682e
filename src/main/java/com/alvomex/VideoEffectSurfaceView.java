/*
 * Draws camera frames through a VideoRenderer on an OpenGL ES 2 surface that renders only when
 * asked. The EGL config is RGB565 opaque or RGBA8888 translucent, chosen from AppConfig. Until
 * surfaceChanged marks the surface ready, every incoming frame or buffer goes straight back to the
 * listener as free to reuse. Once it is ready, submitFrame copies YUV 4:2:0 data into one reused
 * direct buffer for the renderer. The renderer reports back through dispatchEvent: a processed
 * frame triggers requestRender, and a released buffer is passed on only until the first frame has
 * arrived.
 */
package com.alvomex;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.alvomex.effect.Effect;
import com.alvomex.util.Logger;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class VideoEffectSurfaceView extends GLSurfaceView implements 
FrameEventListener, FrameInput {
	private static final Logger log = new Logger("VideoEffectSurfaceView", 3);
	
	/**
	 * Receives buffers that may be reused; it must be set through setFrameIsNotUsedEventListener
	 * before frames are submitted, since both submit methods call it without a null check.
	 */
	private FrameEventListener frameListener;

	// /////////////////
	// BEGIN HANDLERS
	// /////////////////
	// ////////////
	// SET EFFECT
	// ////////////
	public void setEffect(VideoEffect videoEffect) {
		// the effect is set on the GL thread
		queueEvent(new SetEffectTask(this, videoEffect));
	}

	// //////////
	// SET XFLIP
	// /////////
	public void setXFlip(boolean value) {
		// Unlike setEffect, these setters call the renderer directly on the caller's thread rather
		// than queueing to the GL thread.
		this.renderer.setXFlip(value);
	}

	// //////////
	// SET YFLIP
	// /////////
	public void setYFlip(boolean value) {
		this.renderer.setYFlip(value);
	}

	// /////////
	// SET WATERMARK
	// ////////
	public void setWatermarkEnabled(boolean value) {
		this.renderer.setWatermarkEnabled(value);
	}

	public void setOption(int option, boolean enabled) {
		this.renderer.setOption(option, enabled);
	}

	// ///////////////////
	// END HANDLERS
	// ///////////////////

	// ////////////
	// INSTANCES
	// ////////////

	VideoRenderer renderer = new VideoRenderer();

	// //////////////////////
	// IMPL OF FRAME INPUT
	// //////////////////////
	private Buffer tempBuffer = null;
	
	@Override
	public final void submitBuffer(Buffer buffer) {
		// Before the surface is ready, the buffer is handed back at once instead of being drawn.
		if (!this.surfaceReady)
			this.frameListener.dispatchEvent(FrameEvent.BUFFER_IS_READY_TO_USE, buffer);
		else
			this.renderer.submitBuffer(buffer);
	}
	
	// ///////////////////////
	// IMPL OF EVENT LISTENER
	// ///////////////////////
	@Override
	public final void dispatchEvent(FrameEvent event, Object o) {
		switch (event) {
		case BUFFER_IS_READY_TO_USE:
			// Buffers the renderer releases are passed on only while firstFrame is set; after
			// that, submitFrame returns each frame itself.
			if (firstFrame)
				this.frameListener.dispatchEvent(FrameEvent.BUFFER_IS_READY_TO_USE, o);
			break;
		case FRAME_IS_PROCESSED:
			// With RENDERMODE_WHEN_DIRTY, this request is the only draw trigger in the code shown.
			requestRender();
			break;
		}
	}

	// ///////////
	// CONSTRUCTORS
	// ///////////
	public VideoEffectSurfaceView(Context context) {
		super(context);
		configure();
	}

	public VideoEffectSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		configure();
	}

	@TargetApi(11)
	private final void configure() {
		// ES 2 context; the EGL context is kept across pause only above API 11, because the test
		// is strictly greater.
		setEGLContextClientVersion(2);
		if (Build.VERSION.SDK_INT > 11) {
			setPreserveEGLContextOnPause(true);
		}
		// The config chooser, like the client version, must be set before setRenderer. RGB565 has
		// no alpha and pairs with an OPAQUE holder, while 8888 keeps alpha and uses TRANSLUCENT.
		if (AppConfig.useRgb565) {
			this.setEGLConfigChooser(5, 6, 5, 0, 0, 0);
			this.getHolder().setFormat(PixelFormat.OPAQUE);
		} else {
			this.setEGLConfigChooser(8, 8, 8, 8, 0, 0);
			this.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		}

		// The renderer reports processed frames back to this view; setRenderMode is called only
		// after setRenderer, as GLSurfaceView requires.
		this.renderer.setFrameEventListener(this);
		this.setRenderer(this.renderer);
		// Redraw only when a new frame has been processed
		this.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}
	
	/**
	 * After release the renderer is null, so none of the setters that forward to it may be called
	 * again.
	 */
	public final void release() {
		this.setVisibility(GONE);
		this.renderer.release();
		this.frameListener = null;
		this.renderer = null;
		this.tempBuffer = null;
	}
	
	

	public void setVideoProcessingEvetListener(VideoProcessingListener listener) {
		this.renderer.setVideoProcessingListener(listener);
	}

	public void setBufferManager(BufferManager manager) {	
		
	}
	
	@Override
	protected void onAttachedToWindow() {
		// Skipped in the layout editor; a false media overlay keeps the surface at normal z-order.
		if (!isInEditMode())
			this.setZOrderMediaOverlay(false);
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Dropping the copy buffer makes the next frame allocate a new one.
		tempBuffer = null;
		renderer.pause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void setFrameIsNotUsedEventListener(FrameEventListener listener) {
		// Registering this view with the renderer sends the renderer's buffer-free events through
		// dispatchEvent, which can filter them.
		this.frameListener = listener;
		this.renderer.setFrameIsNotUsedEventListener(this);
	}

	/**
	 * Volatile so that writes from the surface callbacks are seen by whichever thread submits
	 * frames.
	 */
	private volatile boolean surfaceReady = false;
	private volatile boolean firstFrame = true;
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		super.surfaceChanged(holder, format, w, h);
		// Ready only once the surface has a size, not already at surfaceCreated.
		surfaceReady = true;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		super.surfaceCreated(holder);
		// The surface buffer gets a fixed size from AppConfig and the system scales it to the
		// view.
		holder.setFixedSize(AppConfig.surfaceWidth, AppConfig.surfaceHeight);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		super.surfaceDestroyed(holder);
		// After destruction, frames again go straight back to the listener.
		surfaceReady = false;
		
	}

	@Override
	public final void submitFrame(byte[] frame, final int width, final int height) {
		if (!surfaceReady)
			this.frameListener.dispatchEvent(FrameEvent.BUFFER_IS_READY_TO_USE, frame);
		else {
			// Cleared on the first frame that reaches the renderer, which ends forwarding of the
			// renderer's freed buffers.
			if (firstFrame) {
				firstFrame = false;
			}
			// YUV 4:2:0 frame: 1.5 bytes per pixel
			if (tempBuffer == null || tempBuffer.capacity() < width*height*3/2) {
				// A 640x480 frame needs 640*480*3/2 = 460800 bytes. The buffer is reallocated only
				// when too small, so a larger earlier buffer is reused for smaller frames.
				tempBuffer = ByteBuffer.allocateDirect(width*height*3/2);
			}
			
			// The data is copied before the frame array is returned to the listener, so the caller
			// can refill the array while the renderer uses the copy.
			Effect.copy420(frame, width, height, tempBuffer);
			
			this.frameListener.dispatchEvent(FrameEvent.BUFFER_IS_READY_TO_USE, frame);
			this.renderer.submitBuffer(tempBuffer);
		}
	}
}
