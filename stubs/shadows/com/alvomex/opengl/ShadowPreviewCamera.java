package com.alvomex.opengl;

import android.app.Application;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import java.lang.ref.WeakReference;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stands in for a phone camera's preview into a SurfaceTexture and for its flash. While the camera
 * previews into a texture, a frame becomes available on it 30 times a second (the top of the fps
 * range that the cameras offer), through the texture's native frame event, as the camera's buffer
 * queue signals it; the frames stop when the preview stops, the camera is released or the test
 * that opened it ends (its application is replaced). The back camera offers the flash modes off
 * and torch. Robolectric's camera takes no preview texture and lists auto, on and off.
 */
@Implements(Camera.class)
public class ShadowPreviewCamera extends ShadowCamera
{
	private volatile SurfaceTexture texture;
	private Thread frames;

	@Implementation
	protected static Camera open(int cameraId)
	{
		Camera camera = ShadowCamera.open(cameraId);
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		if(info.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
		{
			Camera.Parameters parameters = camera.getParameters();
			Shadows.shadowOf(parameters).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		}
		return camera;
	}

	@Implementation
	protected void setPreviewTexture(SurfaceTexture texture)
	{
		this.texture = texture;
	}

	@Implementation
	@Override
	protected void startPreview()
	{
		super.startPreview();
		if(frames == null)
		{
			frames = new Thread(this::deliver, "camera preview");
			frames.setDaemon(true);
			frames.start();
		}
	}

	@Implementation
	@Override
	protected void stopPreview()
	{
		super.stopPreview();
		if(frames != null)
		{
			frames.interrupt();
			frames = null;
		}
	}

	@Implementation
	@Override
	protected void release()
	{
		stopPreview();
		super.release();
	}

	private void deliver()
	{
		Application app = RuntimeEnvironment.application;
		try
		{
			for(long next = System.nanoTime(); RuntimeEnvironment.application == app; )
			{
				// The rate stays 30 a second whatever setPreviewFpsRange asks for, where a phone's
				// camera delivers within the range that was set.
				next += 1000000000L / 30;
				Thread.sleep(Math.max(0, (next - System.nanoTime()) / 1000000));
				SurfaceTexture target = texture;
				if(target != null)
				{
					ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative",
							ClassParameter.from(WeakReference.class, new WeakReference<>(target)));
				}
			}
		}
		catch(InterruptedException e)
		{
			// the preview stopped
		}
	}
}
