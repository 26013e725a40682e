/*
 * Each test builds LauncherActivity from the manifest's launch intent. It reads the outcome from
 * the next activity recorded on the application shadow, the finishing flag, toasts and the default
 * preferences. The values that autoconfigDone writes decide the route. Without them the launcher
 * goes to the splash screen. With a stored version code of 2401516 and the current build
 * fingerprint, it stays for the update check and then opens the main screen. The main looper runs
 * on simulated time, so the launcher's delays fire exactly when a test idles past them.
 */
package com.alvomex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;

import androidx.lifecycle.ViewModelProvider;

import com.alvomex.R;
import com.alvomex.ui.main.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.core.AppPreferenceManager;
import app.core.NativeLibLoader;
import app.core.Resource;
import app.core.UpdateViewModel;

/**
 * The start through the manifest's launcher intent: the refusals, the settings reset, the update
 * check and the choice of the next screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest
{
	private final Application app = RuntimeEnvironment.getApplication();

	private ActivityController<LauncherActivity> launch()
	{
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Only create() runs here, so the checks and redirects in onCreate happen, while each test
		// chooses how far the rest of the lifecycle goes.
		return Robolectric.buildActivity(LauncherActivity.class, intent).create();
	}

	private SharedPreferences prefs()
	{
		// The file name comes from AppPreferenceManager, so the test reads and writes the same
		// file as the app.
		return app.getSharedPreferences(AppPreferenceManager.getDefaultSharedPreferencesName(app), Context.MODE_PRIVATE);
	}

	/** What the splash screen stores once the autoconfig is done. */
	private void autoconfigDone(int versionCode, String fingerprint)
	{
		// commit writes synchronously, so a launcher built right after this reads the new values.
		prefs().edit().putBoolean("key_run_autoconfig", false).putInt("key_ver_code", versionCode).putString("key_rom_fingerprint", fingerprint).commit();
	}

	private String nextActivity()
	{
		Intent next = shadowOf(app).getNextStartedActivity();
		// getNextStartedActivity removes the intent it returns, so each call sees only starts made
		// after the previous call. Null means nothing was started.
		return next == null ? null : next.getComponent().getClassName();
	}

	private void idle(long ms)
	{
		// Moves the simulated clock forward and runs every task that falls due in that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void firstRunOpensSplash()
	{
		LauncherActivity launcher = launch().get();
		assertEquals(SplashActivity.class.getName(), nextActivity());
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void afterAutoconfigMainOpensAfterTwoSecondsOfFocus()
	{
		autoconfigDone(2401516, Build.FINGERPRINT);
		ActivityController<LauncherActivity> controller = launch().start().postCreate(null).resume().visible().windowFocusChanged(true);
		// After 1900 ms the two-second delay has not yet passed. Another 200 ms brings the total
		// to 2100 ms, past it, so the main screen starts only then.
		idle(1900);
		assertNull(nextActivity());
		// the update check (no Play Store, remote config "[]") let the launcher go on
		assertFalse(controller.get().isFinishing());
		idle(200);
		assertEquals(MainActivity.class.getName(), nextActivity());
		assertFalse(prefs().getBoolean("key_run_autoconfig", true));
	}

	/** A device with the Play Store app (its update service is not there). */
	private void installPlayStore()
	{
		// A launcher entry for the vending package is enough for the app to see a Play Store app,
		// while no update service answers, so the update check fails.
		Intent store = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.android.vending");
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.android.vending";
		info.activityInfo.name = "com.android.vending.AssetBrowserActivity";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(store, info);
	}

	@Test
	public void playUpdateCheckFailsAndLauncherGoesOn() throws Exception
	{
		installPlayStore();
		autoconfigDone(2401516, Build.FINGERPRINT);

		ActivityController<LauncherActivity> controller = launch().start().postCreate(null).resume().visible();
		UpdateViewModel model = new ViewModelProvider(controller.get()).get(UpdateViewModel.class);
		assertTrue(model.hasPlayStore);
		Resource<?> result = null;
		// The update check reports from another thread. Each round moves 100 simulated ms and
		// sleeps 20 real ms, giving up after 50 rounds (5 simulated seconds) or as soon as a
		// result that is no longer loading arrives.
		for(int i = 0; i < 50 && (result == null || result.isLoading()); i++)
		{
			idle(100);
			Thread.sleep(20);
			result = (Resource<?>) model.updateRepository.updateInfo.getValue();
		}
		assertEquals(Resource.Status.ERROR, result.status);
		assertFalse(controller.get().isFinishing());
		// Focus is given only after the check ends, so the two-second delay counts from here:
		// idling 2000 ms reaches it exactly.
		controller.windowFocusChanged(true);
		idle(2000);
		assertEquals(MainActivity.class.getName(), nextActivity());
	}

	@Test
	public void reopenedFromPlayStoreWhileRunningClosesTask()
	{
		installPlayStore();
		autoconfigDone(2401516, Build.FINGERPRINT);
		launch().start().postCreate(null).resume();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// An android-app referrer URI names the vending package as the caller of the second
		// launch.
		intent.putExtra(Intent.EXTRA_REFERRER, Uri.parse("android-app://com.android.vending"));
		LauncherActivity again = Robolectric.buildActivity(LauncherActivity.class, intent).create().get();
		assertTrue(again.isFinishing());
		// The second instance finishes without ever getting a launchDelegate.
		assertNull(again.launchDelegate);
	}

	@Test
	public void declinedImmediateUpdateClosesTask()
	{
		autoconfigDone(2401516, Build.FINGERPRINT);
		LauncherActivity launcher = launch().start().postCreate(null).resume().get();
		// A cancelled result for request 1001 leaves the launcher running, while a cancelled
		// result for 1002 closes it.
		launcher.onActivityResult(1001, Activity.RESULT_CANCELED, null);
		assertFalse(launcher.isFinishing());
		launcher.onActivityResult(1002, Activity.RESULT_CANCELED, null);
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void settingsResetAfterAppUpdateOrRomChange()
	{
		// A stored code of 2401000 differs from 2401516, so the launcher clears all settings,
		// which removes key_other, and sends the app back to the splash screen.
		autoconfigDone(2401000, Build.FINGERPRINT);
		prefs().edit().putString("key_other", "x").commit();
		launch();
		assertEquals(SplashActivity.class.getName(), nextActivity());
		assertFalse(prefs().contains("key_other"));

		// The version code now matches but the fingerprint does not, and that alone also sends the
		// launcher to the splash screen.
		autoconfigDone(2401516, "other/rom/build");
		launch();
		assertEquals(SplashActivity.class.getName(), nextActivity());
	}

	private void assertRefused(int message)
	{
		LauncherActivity launcher = launch().get();
		// A refusal shows the message as a toast, finishes the launcher and starts no other
		// activity.
		assertEquals(app.getString(message), ShadowToast.getTextOfLatestToast());
		assertTrue(launcher.isFinishing());
		assertNull(nextActivity());
	}

	@Test
	public void emulatorIsRefused()
	{
		// Build.HARDWARE is given the emulator's board name.
		ShadowBuild.setHardware("ranchu");
		assertRefused(R.string.err_emulator_not_supported);
	}

	@Test
	public void missingNativeLibrariesAreRefused()
	{
		NativeLibLoader.loaded = false;
		try
		{
			assertRefused(R.string.err_failed_load_native_libs);
		}
		finally
		{
			// The flag is static, so restoring it in finally keeps later tests in the same process
			// from being refused.
			NativeLibLoader.loaded = true;
		}
	}

	@Test
	public void armv6CpuIsRefused()
	{
		ShadowBuild.setSupportedAbis(new String[] {"armeabi"});
		// ShadowBuild sets only the supported ABIs. The deprecated CPU_ABI field is set by
		// reflection, so both report armeabi alone.
		ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "armeabi");
		assertRefused(R.string.err_device_not_supported);
	}
}
