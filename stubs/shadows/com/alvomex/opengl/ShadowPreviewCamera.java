package com.alvomex.opengl;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stands in for a phone camera's preview into a SurfaceTexture and for its flash. While the camera
 * previews into a texture, a frame becomes available on it 30 times a second (the top of the fps
 * range that the cameras offer), through the texture's native frame event, as the camera's buffer
 * queue signals it; the frames stop when the preview stops or the camera is released. The back
 * camera offers the flash modes off and torch. Robolectric's camera takes no preview texture and
 * lists auto, on and off.
 */
@Implements(Camera.class)
public class ShadowPreviewCamera extends ShadowCamera
{
	private static final List<Thread> previews = new CopyOnWriteArrayList<>();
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
			previews.add(frames);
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
			previews.remove(frames);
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
		try
		{
			for(long next = System.nanoTime(); ; )
			{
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

	/** Stops the previews that a test left running. */
	@Resetter
	public static void stopPreviews()
	{
		for(Thread thread : previews)
		{
			thread.interrupt();
		}
		previews.clear();
	}
}
