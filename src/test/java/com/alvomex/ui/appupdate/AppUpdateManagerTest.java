/*
 * Feeds an update list to the app through the remote config defaults held by RemoteConfigHolder.
 * It then checks which entry AppUpdateManager.loadLatest picks and how the launcher reacts. The
 * remote config instance outlives a single test, so restoreConfig puts the plain defaults back
 * after each one. launch writes the post-autoconfig preferences, so the launcher runs its update
 * check instead of redirecting to the splash screen.
 */
package com.alvomex.ui.appupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.fragment.app.DialogFragment;

import com.alvomex.ui.LauncherActivity;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import app.core.AppPreferenceManager;
import app.core.PreferenceDefaults;
import app.core.RemoteConfigHolder;

/**
 * The remote-config update list as the launcher's update check reads it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateManagerTest
{
	private final Application app = RuntimeEnvironment.getApplication();

	/** Remote config answering the given update list. */
	private void updateList(String json)
	{
		// Starting from a copy of the defaults keeps every other key, so only the update list
		// changes.
		Map<String, Object> config = new HashMap<>(PreferenceDefaults.defaults);
		config.put("key_app_updates", json);
		RemoteConfigHolder.instance.remoteConfig.setDefaultsAsync(config);
	}

	@After
	public void restoreConfig()
	{
		RemoteConfigHolder.instance.remoteConfig.setDefaultsAsync(PreferenceDefaults.defaults);
	}

	/** The launcher after the autoconfig, as the app opens it. */
	private LauncherActivity launch()
	{
		// The same version code and fingerprint as in LauncherActivityTest, so no settings reset
		// sends the launcher to the splash screen.
		app.getSharedPreferences(AppPreferenceManager.getDefaultSharedPreferencesName(app), Context.MODE_PRIVATE).edit().putBoolean("key_run_autoconfig", false).putInt("key_ver_code", 2401516).putString("key_rom_fingerprint", Build.FINGERPRINT).commit();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
	}

	@Test
	public void newerVersionInListIsOffered()
	{
		assertEquals(1, AppUpdateManager.loadLatest().getUpdateType());
		// Only the first entry qualifies. It is newer than 2401516 and its empty ABI list allows
		// any device. The second needs API 99, the third only ships for mips, and 2401500 is older
		// than the installed code.
		updateList("[{\"version_code\":2401600,\"abis\":[],\"msg_title\":\"New\"},"
				+ "{\"version_code\":2401700,\"min_api\":99},{\"version_code\":2401800,\"abis\":[\"mips\"]},"
				+ "{\"version_code\":2401500}]");
		AppUpdateManager latest = AppUpdateManager.loadLatest();
		assertEquals(2, latest.getUpdateType());
		assertEquals(2401600, latest.getVersionCode());

		LauncherActivity launcher = launch();
		// After setup, the offer is shown as a dialog fragment tagged "update_dlg".
		DialogFragment dialog = (DialogFragment) launcher.getSupportFragmentManager().findFragmentByTag("update_dlg");
		assertTrue(dialog.getDialog().isShowing());
	}

	@Test
	public void malformedListReachesCrashReporterAndLauncherGoesOn()
	{
		updateList("{not a list");
		LauncherActivity launcher = launch();
		assertFalse(launcher.isFinishing());
		// The JSON that cannot be parsed raises a JsonSyntaxException, which reaches the log under
		// the FirebaseCrashlytics tag, while the launcher keeps running.
		assertTrue(ShadowLog.getLogsForTag("FirebaseCrashlytics").stream().anyMatch(l -> l.throwable instanceof JsonSyntaxException));
	}
}
