/*
 * Opens the settings screen through the project list's menu, as a user would, and waits for the
 * camera lookup to finish. The tests then check the preferences shown, the refusal of a premium
 * video size and the about dialog. They also check that a start delay chosen here appears on the
 * main screen's countdown.
 */
package com.alvomex.ui.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.alvomex.Device;
import com.alvomex.R;
import com.alvomex.ui.main.MainActivity;
import com.alvomex.ui.projectlist.ProjectListActivity;

import app.core.AppPreferenceManager;
import app.core.SettingsFragment;

/** The settings screen, as the project list and the player open it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest
{
	private SettingsActivity activity;
	private SettingsFragment main;

	@Before
	public void open() throws Exception
	{
		Device.setUp();
		ProjectListActivity projects = Robolectric.setupActivity(ProjectListActivity.class);
		shadowOf(projects).clickMenuItem(R.id.action_settings);
		Intent intent = shadowOf(projects).getNextStartedActivity();
		// Confirms that the menu really targets SettingsActivity before that intent is used to
		// build the screen.
		assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
		activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
		main = (SettingsFragment) activity.getSupportFragmentManager().findFragmentByTag("main");
		// the cameras are looked up on a thread of the screen's own
		for(int i = 0; i < 100 && main.cameraStatus.getValue().isLoading(); i++)
		{
			// Only sleeps, up to 100 × 20 ms, since the lookup runs off the main looper. The idle
			// after the loop then delivers its result to the fragment.
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks the row of the preference key on the shown settings page. */
	private static void click(PreferenceFragmentCompat page, String key)
	{
		RecyclerView list = page.getListView();
		int position = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition(key);
		list.scrollToPosition(position);
		// Lays the list out at 480 × 800 so the scrolled-to row has a bound view holder. Without a
		// layout, findViewHolderForAdapterPosition returns null.
		list.layout(0, 0, 480, 800);
		list.findViewHolderForAdapterPosition(position).itemView.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void showsThePreferencesWithTheCamerasFound()
	{
		// More than ten rows shows the whole main page was inflated, and the camera list holds the
		// two cameras found.
		assertTrue(main.getListView().getAdapter().getItemCount() > 10);
		assertEquals("720x480", main.videoSizePref.getValue());
		assertArrayEquals(new CharSequence[] {"Back camera", "Front camera"}, main.cameraListPref.getEntries());
		assertTrue(main.backCameraPref.isVisible());
		assertFalse(main.frontCameraPref.isVisible());
	}

	@Test
	public void premiumVideoSizeFallsBackWhileNothingIsOwned()
	{
		assertEquals("1280x720 (premium)", main.videoSizePref.getEntries()[3]);
		// callChangeListener stands in for the user's pick, and the value is set only when the
		// listener accepts. The stored size staying 720x480 shows the premium size was refused.
		if(main.videoSizePref.callChangeListener("1280x720"))
		{
			main.videoSizePref.setValue("1280x720");
		}
		assertEquals("720x480", AppPreferenceManager.getSharedPreferences(activity).getString("key_pref_video_size", null));
	}

	@Test
	public void aboutOpensItsDialog()
	{
		click(main, "pref_about");
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog's message is the app's version text.
		assertTrue(dialog.isShowing());
		assertEquals("1.0 (2401516)", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
	}

	@Test
	public void startDelayIsWhatTheMainScreenCountsDown()
	{
		click(main, "screen_start_timer");
		PreferenceFragmentCompat page = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentByTag("licenses");
		ListPreference delay = page.findPreference("key_rec_start_delay");
		// The delay is set on the subscreen that the click opened, found under the tag licenses.
		delay.setValue("5");
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
		// commit writes synchronously, so the main screen reads autoconfig as off when it is
		// created on the next line.
		AppPreferenceManager.getSharedPreferences(app).edit().putBoolean("key_run_autoconfig", false).commit();
		MainActivity mainActivity = Robolectric.setupActivity(MainActivity.class);
		// The main screen's counter shows the 5 stored through the settings page.
		assertEquals("5", ((TextView) mainActivity.findViewById(R.id.recTimerCounter)).getText().toString());
	}
}
