/*
 * Drives the app end to end under Robolectric. After Device.setUp and granting every permission
 * the manifest requests, it walks twice through the chain of activities that the launcher intent
 * sets off. Each activity is built from the intent that started it. Unless it finished in
 * onCreate, it is brought to a focused, visible state, given its SurfaceView surfaces, and run on
 * the main looper until it starts the next activity. Every screen with a laid-out root is then
 * drawn to a PNG named by a running number, the run and the class, so the files sort in the order
 * the screens appeared.
 */
package com.alvomex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

/**
 * The start command (README): Robolectric hosts the app as Android would. It launches the
 * manifest's launcher intent, follows each activity that the app starts in turn, prints each
 * activity's class name as it opens and writes a screenshot of each screen under
 * target/screens/. The launch is done twice, so that the second run shows the screens after the
 * first-run setup. Run with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart
{
	@Test
	public void start() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		// Device.setUp has to run before any activity is built, because the app reads the GPU,
		// cameras and storage as soon as it starts.
		Device.setUp();
		// the user allows the permissions that the app asks for
		String[] requested = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
		shadowOf(app).grantPermissions(requested);

		File dir = new File("target/screens");
		dir.mkdirs();
		int shot = 0;
		// The shot counter spans both runs, so file names never collide. The second run starts
		// again from the launch intent but keeps whatever the first run wrote to preferences and
		// storage.
		for(int run = 1; run <= 2; run++)
		{
			System.out.println("== run " + run);
			Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			// A null intent means the last activity started nothing. The ten-step cap ends a chain
			// whose activities keep starting one another.
			for(int step = 0; intent != null && step < 10; step++)
			{
				// An intent without a component has no class that can be built here, so it is only
				// logged and the walk moves on to whatever was started after it.
				if(intent.getComponent() == null)
				{
					System.out.println("system activity: " + intent.getAction());
					intent = shadowOf(app).getNextStartedActivity();
					continue;
				}
				Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
				Activity activity = controller.get();
				System.out.println("activity: " + type.getName());
				// An activity that finished in onCreate, such as one that only redirects, is not
				// taken further through the lifecycle, but the activity it started is still
				// followed.
				if(!activity.isFinishing())
				{
					controller.start().postCreate(null).resume().visible().windowFocusChanged(true);
					Device.createSurfaces(activity.getWindow().getDecorView());
				}
				// waits for the screen's work (the launcher's delayed start, the GPU setup...)
				for(int i = 0; i < 10 && shadowOf(app).peekNextStartedActivity() == null; i++)
				{
					// Each round moves the simulated clock on by a second, so posted delays fire.
					// The real sleep lets background threads post their results back. This allows
					// at most ten simulated seconds per screen.
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
					Thread.sleep(200);
				}
				View root = activity.getWindow().getDecorView().getRootView();
				// A root that was never laid out has a zero size and Bitmap.createBitmap would
				// reject it, so that screen gets no screenshot.
				if(root.getWidth() > 0 && root.getHeight() > 0)
				{
					Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
					root.draw(new Canvas(bitmap));
					File file = new File(dir, String.format("%02d-run%d-%s.png", ++shot, run, type.getSimpleName()));
					try(FileOutputStream out = new FileOutputStream(file))
					{
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
					}
					System.out.println("screenshot: " + file.getPath());
				}
				intent = shadowOf(app).getNextStartedActivity();
			}
		}
	}
}
