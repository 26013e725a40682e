/*
 * Robolectric tests that open the timers screen from the main screen and check that its settings
 * take effect there. Before each test, openMainScreen resets storage singletons, grants
 * permissions and saves a generated ten-second MP3 as the audio track, then builds the main
 * activity. Each test then goes through openTimers: it clicks a toolbar button, builds the timers
 * activity from the intent that click started, and picks a tab. It changes a setting, closes the
 * screen, and resumes the main activity to check the result. clearStopTimes empties
 * RecordingManager.timeMapper.items after each test, so no entries carry over.
 */
package com.alvomex.ui.main.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.alvomex.Device;
import com.alvomex.R;
import com.alvomex.TestMedia;
import com.alvomex.ui.main.MainActivity;

import app.core.AppPreferenceManager;
import app.core.ProjectStore;
import app.core.RecordingManager;
import app.core.SharedState;
import app.core.StopTimerFragment;
import app.core.StorageManager2;

/** The timers screen, opened from the main screen's left toolbar. */
@RunWith(RobolectricTestRunner.class)
public class TimerSettingsActivityTest
{
	private Application app;
	private ActivityController<MainActivity> main;

	@Before
	public void openMainScreen() throws Exception
	{
		app = RuntimeEnvironment.getApplication();
		Device.setUp();
		// the app's singletons would keep the previous test's folders
		StorageManager2.instance = null;
		ProjectStore.instance = null;
		// Granted through the shadow, so permission checks in the main screen pass without a
		// prompt.
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
		// The track lasts ten seconds, which covers the preview test's seeks to 4500 and 5000 ms.
		File track = TestMedia.make(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "song.mp3"),
			"-f", "lavfi", "-i", "sine=duration=10", "-c:a", "libmp3lame");
		// Committed before the activity is built, so the main screen reads these values during
		// setup.
		AppPreferenceManager.getSharedPreferences(app).edit().putBoolean("key_run_autoconfig", false)
			.putBoolean("key_use_audio_track", true).putString("key_audio_track_path", track.getPath()).commit();
		main = Robolectric.buildActivity(MainActivity.class).setup();
		Device.createSurfaces(main.get().getWindow().getDecorView());
		// Advances one second of simulated time, so startup work posted with a delay runs before
		// the test starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@After
	public void clearStopTimes()
	{
		RecordingManager.timeMapper.items.clear();
	}

	/** Clicks the left toolbar's button and opens the timers screen it starts, on the tab. */
	private ActivityController<TimerSettingsActivity> openTimers(int button, int tab)
	{
		main.get().findViewById(button).performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		// Pauses and stops the main screen as if the timers screen covered it; the tests later
		// restart and resume it to read the result.
		main.pause().stop();
		ActivityController<TimerSettingsActivity> timers = Robolectric.buildActivity(TimerSettingsActivity.class, intent).setup();
		// Tab 0 holds the start-delay preferences and tab 1 holds the stop-timer page.
		timers.get().viewPager.setCurrentItem(tab);
		shadowOf(Looper.getMainLooper()).idle();
		return timers;
	}

	@Test
	public void stopTimeSetInThePreviewIsTheMainScreens() throws Exception
	{
		ActivityController<TimerSettingsActivity> timers = openTimers(R.id.stopTimerButton, 1);
		assertTrue(SharedState.sharedInstance.isEmpty());
		StopTimerFragment page = (StopTimerFragment) timers.get().getSupportFragmentManager().getFragments().get(1);
		// plays the track for a second, then sets the stop time where it is
		page.mediaController.pauseButton.performClick();
		// Playback moves in real time, so the test really sleeps; the check below accepts 1000 to
		// 4000 ms to allow for slow runs.
		Thread.sleep(1000);
		page.stopButton.performClick();
		int stop = page.mediaController.getEndMarkerPos();
		assertTrue(String.valueOf(stop), stop >= 1000 && stop < 4000);

		timers.get().findViewById(R.id.btn_done).performClick();
		timers.pause().stop().destroy();
		main.restart().resume();
		shadowOf(Looper.getMainLooper()).idle();
		// The pending task's start offset carries the exact marker position chosen in the preview.
		assertEquals(stop, main.get().pendingTasks.getStartOffset(0));
	}

	@Test
	public void previewPausesAtTheStopTime() throws Exception
	{
		ActivityController<TimerSettingsActivity> timers = openTimers(R.id.stopTimerButton, 1);
		// the user leaves the screen and comes back to it
		timers.pause().stop().restart().resume();
		StopTimerFragment page = (StopTimerFragment) timers.get().getSupportFragmentManager().getFragments().get(1);
		page.playerControl.seekTo(5000);
		shadowOf(Looper.getMainLooper()).idle();
		// the timer sets no start marker, so its button stays off while the progress refreshes
		assertFalse(page.mediaController.startMarkerButton.isEnabled());
		// Sets the end marker at 5000 ms; seeking back to 4500 leaves about 500 ms of play before
		// that marker.
		page.stopButton.performClick();
		page.playerControl.seekTo(4500);
		shadowOf(Looper.getMainLooper()).idle();
		page.mediaController.pauseButton.performClick();
		assertTrue(page.playerControl.isPlaying());
		// 600 simulated ms should pass the marker; the loop then waits up to 2 s of real time for
		// the player to stop.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		for(int i = 0; i < 100 && page.playerControl.isPlaying(); i++)
		{
			Thread.sleep(20);
		}
		assertFalse(page.playerControl.isPlaying());
	}

	@Test
	public void startDelaySetFromTheToolbarDelaysTheRecording() throws Exception
	{
		ActivityController<TimerSettingsActivity> timers = openTimers(R.id.startTimerButton, 0);
		PreferenceFragmentCompat page = (PreferenceFragmentCompat) timers.get().getSupportFragmentManager().getFragments().get(0);
		((ListPreference) page.findPreference("key_rec_start_delay")).setValue("3");
		timers.get().findViewById(R.id.btn_done).performClick();
		timers.pause().stop().destroy();
		// recorded with the microphone
		AppPreferenceManager.getSharedPreferences(app).edit().putBoolean("key_use_audio_track", false).commit();
		main.restart().resume();
		shadowOf(Looper.getMainLooper()).idle();
		TextView counter = main.get().findViewById(R.id.recTimerCounter);
		assertEquals("3", counter.getText().toString());

		File dir = StorageManager2.getInstance(app).getStorageDir();
		// Waits up to 2 s for the storage folder, since the recording needs it.
		for(int i = 0; i < 100 && !dir.isDirectory(); i++)
		{
			Thread.sleep(20);
		}
		main.get().findViewById(R.id.recStartBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Right after the click, recording is on but not yet busy, because the delay is still
		// counting.
		assertTrue(RecordingManager.isRecording());
		assertFalse(RecordingManager.isBusy());
		long start = System.currentTimeMillis();
		// Polls for up to 5 s; more than 2000 ms must pass before recording turns busy, which
		// shows the 3 s delay held, with some slack.
		for(int i = 0; i < 100 && !RecordingManager.isBusy(); i++)
		{
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(RecordingManager.isBusy());
		assertTrue(System.currentTimeMillis() - start > 2000);
		assertEquals("", counter.getText().toString());
		// Stops the recording so it does not run on after this test.
		main.get().findViewById(R.id.recStopBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
