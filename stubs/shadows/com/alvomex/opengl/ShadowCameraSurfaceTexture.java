package com.alvomex.opengl;

import android.graphics.SurfaceTexture;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceTexture;

/**
 * Stands in for the framework's native SurfaceTexture buffer queue as the camera fills it: each
 * image latched by updateTexImage carries the time it was taken on the monotonic clock
 * (System.nanoTime), as a phone's camera stamps its preview frames. Robolectric leaves the
 * timestamp at 0.
 */
@Implements(SurfaceTexture.class)
public class ShadowCameraSurfaceTexture extends ShadowSurfaceTexture
{
	private long timestamp;

	@Implementation
	protected void nativeUpdateTexImage()
	{
		// The stamp is taken when the image is latched, so an image latched late carries the later
		// time, where a phone's camera stamps each frame when it is captured.
		timestamp = System.nanoTime();
	}

	@Implementation
	protected long nativeGetTimestamp()
	{
		return timestamp;
	}
}
