package com.alvomex.renderer;

import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLSurfaceView;

/**
 * Stands in for the window manager's surface behind a GLSurfaceView's holder. Robolectric's fake
 * holder answers null to getSurfaceFrame, where a phone's holder always reports the surface's
 * frame (empty until the surface is sized), and a size set with setFixedSize is the size the
 * window manager gives the surface. Listed in robolectric.properties; the frame follows each
 * surfaceChanged the holder emits (Device.createSurfaces).
 */
@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceViewFrame extends ShadowGLSurfaceView
{
	private final FrameHolder holder = new FrameHolder();

	@Implementation
	@Override
	protected SurfaceHolder getHolder()
	{
		return holder;
	}

	@Override
	public FakeSurfaceHolder getFakeSurfaceHolder()
	{
		return holder;
	}

	/** The fake holder with the surface's frame. */
	public static class FrameHolder extends FakeSurfaceHolder
	{
		private final Rect frame = new Rect();
		private int fixedWidth;
		private int fixedHeight;
		private int format;

		@Override
		public Rect getSurfaceFrame()
		{
			return frame;
		}

		@Override
		public void setFixedSize(int width, int height)
		{
			fixedWidth = width;
			fixedHeight = height;
			// an existing surface is resized at once
			if(!frame.isEmpty())
			{
				emitSurfaceChanged(format, width, height);
			}
		}

		@Override
		public void setSizeFromLayout()
		{
			// An existing surface keeps its fixed size until the next surfaceChanged, where a
			// phone's holder relays out the surface to the view's size.
			fixedWidth = 0;
			fixedHeight = 0;
		}

		@Override
		public void emitSurfaceChanged(int format, int width, int height)
		{
			if(fixedWidth > 0 && fixedHeight > 0)
			{
				width = fixedWidth;
				height = fixedHeight;
			}
			this.format = format;
			frame.set(0, 0, width, height);
			super.emitSurfaceChanged(format, width, height);
		}
	}
}
