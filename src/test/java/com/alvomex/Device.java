/*
 * setUp fills in the Robolectric shadows once per test, before any activity is built.
 * createSurfaces is called on an activity's decor view after the activity is shown, so that
 * SurfaceHolder callbacks which start camera or GPU work get to run. The storage root is derived
 * from the app's own external files folder, so files the app writes there and rows that
 * MediaStoreProvider creates lie on the same volume. setUp also empties the static FileProvider
 * root cache, so content URIs resolve against this test's folders.
 */
package com.alvomex;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

import com.alvomex.media.RealtimeMicrophone;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.StorageVolumeBuilder;

/**
 * The parts of a phone that Robolectric leaves out and the app needs: a GLES 3 GPU, a back and a
 * front camera, a microphone (RealtimeMicrophone), a mounted shared storage volume holding the
 * app's external files, the media provider (MediaStore) of that volume, and the window manager
 * creating the surfaces of shown SurfaceViews.
 */
public final class Device
{
	private Device()
	{
	}

	public static void setUp()
	{
		ConfigurationInfo gpu = new ConfigurationInfo();
		// reqGlEsVersion holds the major version in its upper 16 bits and the minor version in the
		// lower 16, so 0x30000 reads as 3.0.
		gpu.reqGlEsVersion = 0x30000;
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setDeviceConfigurationInfo(gpu);

		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		back.orientation = 90;
		// The back camera is registered under id 0 and the front under id 1; these are the ids the
		// Camera API reports for each facing.
		ShadowCamera.addCameraInfo(0, back);
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		front.orientation = 270;
		ShadowCamera.addCameraInfo(1, front);
		// Every AudioRecord the app opens takes its samples from this provider.
		ShadowAudioRecord.setSourceProvider(new RealtimeMicrophone());

		// shared storage (/storage/emulated/0 on a phone): the volume under Android/data/<package>
		File root = RuntimeEnvironment.getApplication().getExternalFilesDir(null).getParentFile().getParentFile().getParentFile();
		// The volume is registered both as the legacy Environment external storage and as a
		// primary emulated StorageVolume, so lookups through either API find it mounted.
		ShadowEnvironment.setExternalStorageDirectory(root.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The extra directory and its own state make Environment.getExternalStorageState(File)
		// report the root as mounted, not only the default directory.
		ShadowEnvironment.addExternalDir(root.getAbsolutePath());
		ShadowEnvironment.setExternalStorageState(root, Environment.MEDIA_MOUNTED);
		StorageManager storage = (StorageManager) RuntimeEnvironment.getApplication().getSystemService(Context.STORAGE_SERVICE);
		shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("emulated;0", root, "Internal shared storage",
				Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).setIsEmulated(true).build());
		// the media provider, which indexes the volume's shared media (MediaStore)
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		// the app's FileProvider finds its roots in these folders; androidx keeps them in a static
		// cache, which a new app process starts without (else it holds an earlier test's folders)
		try
		{
			// The reflective lookup depends on the field name inside androidx. If it fails, the
			// test stops during setup with an AssertionError.
			Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
			cache.setAccessible(true);
			((Map<?, ?>) cache.get(null)).clear();
		}
		catch(ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
	}

	/** Creates the surface of each SurfaceView under root, at the view's size. */
	public static void createSurfaces(View root)
	{
		ArrayList<SurfaceView> views = new ArrayList<>();
		// Every SurfaceView in the tree is gathered first, in pre-order, before any callback runs.
		collect(root, views);
		for(SurfaceView view : views)
		{
			ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
			// Iterating over a copy keeps the loop valid when a callback adds or removes callbacks
			// during surfaceCreated.
			for(SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks()))
			{
				callback.surfaceCreated(holder);
			}
			// Sizes are clamped to at least 1, so a view that was not yet laid out (0 × 0) still
			// reports a 1 × 1 surface rather than an empty one.
			holder.emitSurfaceChanged(PixelFormat.RGBA_8888, Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1));
		}
	}

	/**
	 * Walks the tree depth first, adding the view itself before its children. A SurfaceView is not
	 * a ViewGroup, so the walk stops at it.
	 */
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
