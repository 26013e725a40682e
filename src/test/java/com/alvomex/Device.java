package com.alvomex;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The parts of a phone that Robolectric leaves out and the app needs: a GLES 3 GPU, a back and a
 * front camera, and the window manager creating the surfaces of shown SurfaceViews.
 */
public final class Device
{
	private Device()
	{
	}

	public static void setUp()
	{
		ConfigurationInfo gpu = new ConfigurationInfo();
		gpu.reqGlEsVersion = 0x30000;
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setDeviceConfigurationInfo(gpu);

		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		back.orientation = 90;
		ShadowCamera.addCameraInfo(0, back);
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		front.orientation = 270;
		ShadowCamera.addCameraInfo(1, front);
	}

	/** Creates the surface of each SurfaceView under root, at the view's size. */
	public static void createSurfaces(View root)
	{
		ArrayList<SurfaceView> views = new ArrayList<>();
		collect(root, views);
		for(SurfaceView view : views)
		{
			ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
			for(SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks()))
			{
				callback.surfaceCreated(holder);
			}
			holder.emitSurfaceChanged(PixelFormat.RGBA_8888, Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1));
		}
	}

	private static void collect(View view, ArrayList<SurfaceView> out)
	{
		if(view instanceof SurfaceView)
		{
			out.add((SurfaceView) view);
		}
		if(view instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup) view;
			for(int i = 0; i < group.getChildCount(); i++)
			{
				collect(group.getChildAt(i), out);
			}
		}
	}
}
