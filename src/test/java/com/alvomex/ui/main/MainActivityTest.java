/*
 * Exercises MainActivity as reached from LauncherActivity: permissions, camera preview, effect
 * strip, start delay, torch, sound source and back handling. launch() builds the launcher, takes
 * the intent it started, builds MainActivity from it and waits until CameraController reports a
 * preview on camera 0. Tests then click views and observe shared static state such as
 * RecordingManager and EffectSelection. Camera, GL and timer work runs on other threads, so
 * await() alternates real sleeps with main-looper idles and fails after about 10 s. setUp clears
 * singletons and preferences, and tearDown destroys the activity and resets the selection, so each
 * test starts alike.
 */
package com.alvomex.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvomex.Device;
import com.alvomex.R;
import com.alvomex.av.recorder.writer.NativeAvMuxer;
import com.alvomex.ui.LauncherActivity;
import com.alvomex.ui.helper.OpenProjectActivity;
import com.alvomex.ui.player.PlayerActivity;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.core.CameraController;
import app.core.EffectSelection;
import app.core.EffectSpec;
import app.core.EffectsCatalog;
import app.core.LeftSideToolbarFragment;
import app.core.ProjectStore;
import app.core.RecordingManager;
import app.core.StorageManager2;

/** The main camera screen as the launcher opens it, on a device with two cameras and a GPU. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;
    /**
     * Kept so tearDown can take MainActivity through pause, stop and destroy. It stays null if a
     * test fails before launch builds the activity.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Device.setUp();
        // the app's singletons would keep the previous test's folders and database
        StorageManager2.instance = null;
        ProjectStore.instance = null;
        // Committed synchronously before any activity is built, so the screens launched afterwards
        // read false for key_run_autoconfig.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("key_run_autoconfig", false).commit();
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // the selection is process-wide: later tests start from "No Effect"
        EffectSelection.instance.setSelected(0);
    }

    /**
     * Opens the launcher's intent and follows it to the main screen, with its surfaces created.
     * With the permissions granted, it waits until the back camera previews into the GL view.
     */
    private MainActivity launch(boolean granted) throws InterruptedException {
        if (granted) {
            // Granting is all or nothing: with granted false, nothing is granted and MainActivity
            // has to ask.
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_MEDIA_AUDIO);
        }
        // The package manager's launch intent is used, so the launcher is started the same way as
        // from the home screen.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Window focus is sent after setup, then 3 s of virtual looper time pass before the
        // started activity is read; it must be MainActivity.
        Robolectric.buildActivity(LauncherActivity.class, launcher).setup().windowFocusChanged(true);
        idle(3000);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        // Surfaces are created on the whole decor view once the layout exists, followed by an idle
        // so queued work can run.
        Device.createSurfaces(controller.get().getWindow().getDecorView());
        idle(0);
        MainActivity activity = controller.get();
        if (granted) {
            await(() -> previewOn(activity.cameraController, 0));
        }
        return activity;
    }

    private static void idle(long ms) {
        // idleFor advances Robolectric's virtual clock by ms and runs the tasks that fall due in
        // that span; with 0 it runs only those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Polls cond on the main looper for up to 10 s (camera, GL and timer work runs on threads). */
    private static void await(BooleanSupplier cond) throws InterruptedException {
        // 200 rounds of 50 ms real sleep give the 10 s limit. The condition is checked once more
        // afterwards, so the assertion reports the final state.
        for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle(0);
        }
        assertTrue(cond.getAsBoolean());
    }

    private static boolean previewOn(CameraController camera, int id) {
        // All four fields are read under camera.lock to get one consistent snapshot. A preview
        // counts only when a camera is open, started, given its texture and has the asked id; 0
        // and 1 are the two cameras the switch test moves between.
        synchronized (camera.lock) {
            return camera.camera != null && camera.previewStarted && camera.previewTextureSet && camera.cameraId == id;
        }
    }

    @Test
    public void opensFromLauncherWithPreviewEffectsAndToolbars() throws Exception {
        MainActivity activity = launch(true);
        assertNotNull(activity.findViewById(R.id.displaySurfaceView));
        assertNotNull(activity.findViewById(R.id.fxGLSurfaceViewReadout));
        RecyclerView strip = activity.findViewById(R.id.rv_effects);
        // The strip shows one item for each EffectsCatalog.EFFECTS entry.
        assertEquals(EffectsCatalog.EFFECTS.size(), strip.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cameraToolbar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recStartBtn).getVisibility());
        // A non-null view shows the left toolbar fragment is attached to leftSideToolBarHolder.
        assertNotNull(toolbar(activity).getView());
        assertTrue(previewOn(activity.cameraController, 0));
    }

    @Test
    public void switchCameraButtonMovesThePreviewToTheOtherCamera() throws Exception {
        MainActivity activity = launch(true);
        CameraController camera = activity.cameraController;
        View button = activity.findViewById(R.id.switchCameraBtn);
        assertTrue(button.isEnabled());
        button.performClick();
        // The wait also requires the button to be enabled again, so the later click is made on an
        // enabled button.
        await(() -> previewOn(camera, 1) && button.isEnabled());
        assertTrue(camera.isFrontFacing());
        // The chosen camera id is persisted in prefs under key_cam_id.
        assertEquals(1, activity.prefs.getInt("key_cam_id", 0));
        // the front sensor at 270 with the display upright is mirrored to 90, as the back one at 90
        assertEquals(90, shadowOf(camera.camera).getDisplayOrientation());
        button.performClick();
        await(() -> previewOn(camera, 0));
    }

    @Test
    public void lightButtonsSwitchTheBackCamerasTorch() throws Exception {
        MainActivity activity = launch(true);
        CameraController camera = activity.cameraController;
        activity.findViewById(R.id.flashlightBtn).performClick();
        // flashlightBtn on the activity and flashButton on the toolbar both drive the same
        // CameraController.flashMode: the first turns the torch on here, the second turns it off.
        await(() -> Camera.Parameters.FLASH_MODE_TORCH.equals(camera.flashMode));
        assertTrue(toolbar(activity).flashButton.isEnabled());
        toolbar(activity).flashButton.performClick();
        await(() -> Camera.Parameters.FLASH_MODE_OFF.equals(camera.flashMode));
    }

    @Test
    public void effectStripSelectsEffectsButALockedOneCannotBeRecorded() throws Exception {
        MainActivity activity = launch(true);
        // Effects are looked up by effectId, so the test does not depend on the catalog's order.
        int free = indexOf("Sepia");
        int locked = indexOf("Kaleidoscope");
        // Precondition: Kaleidoscope must be locked in the catalog, or the second half proves
        // nothing.
        assertTrue(((EffectSpec) EffectsCatalog.EFFECTS.get(locked)).isLocked());
        View start = activity.findViewById(R.id.recStartBtn);

        tapEffect(activity, free);
        assertEquals(free, EffectSelection.instance.selectedIndex);
        assertTrue(start.isEnabled());

        // not recording: the locked effect is selected, the start button is disabled and a start is refused
        tapEffect(activity, locked);
        assertEquals(locked, EffectSelection.instance.selectedIndex);
        assertFalse(start.isEnabled());
        // performClick calls the listener even on a disabled view, so this checks that the start
        // logic itself refuses a locked effect.
        start.performClick();
        idle(0);
        assertFalse(RecordingManager.isRecording());
    }

    @Test
    public void startDelayCountsDownThenStartsRecording() throws Exception {
        // The delay is stored as the string "1", as a list preference keeps it. The wall-clock
        // check below expects at least 1000 ms.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("key_rec_start_delay", "1").commit();
        MainActivity activity = launch(true);
        tapEffect(activity, indexOf("Sepia"));
        View counter = activity.findViewById(R.id.recTimerCounter);
        assertEquals(View.VISIBLE, counter.getVisibility());

        // The timing is measured in real time, because await sleeps in real time while the
        // countdown runs. t0 is taken just before the click.
        long t0 = System.currentTimeMillis();
        activity.findViewById(R.id.recStartBtn).performClick();
        idle(0);
        // a session is open but paused until the countdown ends
        assertTrue(RecordingManager.isRecording());
        assertFalse(RecordingManager.isBusy());
        assertEquals(16, activity.effectButtonController.state);
        await(() -> RecordingManager.isBusy());
        assertTrue(System.currentTimeMillis() - t0 >= 1000);
        assertEquals(2, activity.effectButtonController.state);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recStatusPanel).getVisibility());

        // while recording, a tap on the preview shows the strip again; a locked effect is not taken
        activity.findViewById(R.id.displaySurfaceView).performClick();
        // The preview tap above reopens the strip during recording. Tapping the locked effect must
        // leave Sepia selected.
        tapEffect(activity, indexOf("Kaleidoscope"));
        assertEquals(indexOf("Sepia"), EffectSelection.instance.selectedIndex);
    }

    @Test
    public void playButtonOfAPausedRecordingOpensThePlayerOnItsProject() throws Exception {
        MainActivity activity = launch(true);
        tapEffect(activity, indexOf("Sepia"));
        activity.findViewById(R.id.recStartBtn).performClick();
        await(() -> RecordingManager.isBusy());
        // Id of the project being recorded, expected later as the player's project_id extra.
        int id = RecordingManager.project.id;
        // leaving the screen pauses the recording, which shows the play button
        controller.pause().resume();
        View play = activity.findViewById(R.id.recPlayBtn);
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        // The player is started for a result, so it is taken from the activity's for-result queue
        // rather than the application's started activities.
        Intent player = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(id, player.getIntExtra("project_id", -1));
        // Opening the player must leave no recording session.
        assertFalse(RecordingManager.isRecording());
    }

    @Test
    public void cancelledProjectOpenDropsTheMuxerOutputAndLeavesTheProjectFile() throws Exception {
        MainActivity activity = launch(true);
        tapEffect(activity, indexOf("Sepia"));
        activity.findViewById(R.id.recStartBtn).performClick();
        await(() -> RecordingManager.isBusy());
        // While recording, NativeAvMuxer's temporary output exists but the project's cache file
        // does not. After a cancelled open, neither may exist.
        File tmp = new File(NativeAvMuxer.getTmpFileName());
        File projectFile = RecordingManager.project.getCacheFile();
        assertTrue(tmp.exists());
        assertFalse(projectFile.exists());

        Intent open = new Intent(activity, OpenProjectActivity.class);
        // Launched through the activity's secondaryLauncher so the result goes to its callback.
        // receiveResult then answers that launch with RESULT_CANCELED and no data.
        activity.secondaryLauncher.launch(open);
        shadowOf(activity).receiveResult(open, Activity.RESULT_CANCELED, null);
        idle(0);
        assertFalse(tmp.exists());
        assertFalse(projectFile.exists());
    }

    @Test
    public void refusedPermissionsEndInAToastAndFinish() throws Exception {
        MainActivity activity = launch(false);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.CAMERA));
        // Every requested permission is answered as denied, with an array of the same length and
        // order as the request.
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        idle(0);
        // the "blocked" dialog offers the settings; closing it gives up
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Showing the dialog does not finish the activity; only its negative button leads to the
        // toast and finish.
        assertFalse(activity.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertEquals(app.getString(R.string.toast_permission_denied), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tapOnPreviewTogglesTheEffectStrip() throws Exception {
        MainActivity activity = launch(true);
        View strip = activity.findViewById(R.id.rv_effects);
        View preview = activity.findViewById(R.id.displaySurfaceView);
        preview.performClick();
        assertEquals(View.GONE, strip.getVisibility());
        preview.performClick();
        assertEquals(View.VISIBLE, strip.getVisibility());
    }

    @Test
    public void backExitsOnlyWhenPressedTwiceWithinTwoSeconds() throws Exception {
        MainActivity activity = launch(true);
        activity.onBackPressed();
        assertEquals(app.getString(R.string.main_act_press_again_text), ShadowToast.getTextOfLatestToast());
        // 2.5 s of looper time passes the 2 s window, so the second press counts as a new first
        // press and does not exit. The third press, 1 s later, falls inside the window and
        // finishes.
        idle(2500);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        idle(1000);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void soundSourceButtonTurnsTheTrackOffForTheMicrophone() throws Exception {
        // Only the file name of key_audio_track_path is expected on the label.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("key_use_audio_track", true).putString("key_audio_track_path", "/sdcard/Music/song.mp3").commit();
        MainActivity activity = launch(true);
        assertEquals("song.mp3", activity.soundTrackLabel.getText().toString());
        toolbar(activity).mp3Button.performClick();
        assertFalse(activity.prefs.getBoolean("key_use_audio_track", true));
        assertEquals(app.getString(R.string.audio_src_microphone_text), activity.soundTrackLabel.getText().toString());
        // With the microphone as the source, the toolbar's stop timer button is disabled.
        assertFalse(toolbar(activity).stopTimerButton.isEnabled());
    }

    private static LeftSideToolbarFragment toolbar(MainActivity activity) {
        // The left toolbar is found by its container id, not by a tag.
        return (LeftSideToolbarFragment) activity.getSupportFragmentManager().findFragmentById(R.id.leftSideToolBarHolder);
    }

    private static int indexOf(String name) {
        for (int i = 0; i < EffectsCatalog.EFFECTS.size(); i++) {
            if (name.equals(((EffectSpec) EffectsCatalog.EFFECTS.get(i)).effectId)) {
                return i;
            }
        }
        // An unknown name fails the test at once instead of returning an index that a later lookup
        // would misuse.
        throw new AssertionError(name);
    }

    private static void tapEffect(MainActivity activity, int position) {
        RecyclerView strip = activity.findViewById(R.id.rv_effects);
        strip.scrollToPosition(position);
        // Scrolling only requests a layout. Measuring and laying out the strip at its current
        // bounds runs that layout now, so a holder exists for position and
        // findViewHolderForAdapterPosition does not return null.
        strip.measure(View.MeasureSpec.makeMeasureSpec(strip.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(strip.getHeight(), View.MeasureSpec.EXACTLY));
        strip.layout(strip.getLeft(), strip.getTop(), strip.getRight(), strip.getBottom());
        strip.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle(0);
    }
}
