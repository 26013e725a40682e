/*
 * Follows a project from the player back into recording. ProjectStoreTest.recorded makes a clip,
 * and the main screen launches the player for it through playerLauncher. The player's
 * resume-recording item sets a result, which is handed back to the main screen, and the main
 * screen must then start OpenProjectActivity. That activity runs until it finishes. Recording must
 * then be active on the same project, and once its result reaches the main screen, that project
 * must be stored as the current one. Recording state is static, so the finally block stops it
 * whatever the assertions find.
 */
package com.alvomex.ui.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.alvomex.Device;
import com.alvomex.R;
import com.alvomex.av.recorder.writer.NativeAvMuxer;
import com.alvomex.ui.main.MainActivity;
import com.alvomex.ui.player.PlayerActivity;

import app.core.AppPreferenceManager;
import app.core.MediaClip;
import app.core.ProjectStore;
import app.core.ProjectStoreTest;
import app.core.RecordingManager;
import app.core.StorageManager2;

@RunWith(RobolectricTestRunner.class)
public class OpenProjectActivityTest {

    /** The player's "resume recording" answer reaches the main screen, which reopens the project through this screen. */
    @Test
    public void reopensAProjectForRecording() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Device.setUp();
        // Clears the static storage and project singletons, so state from an earlier test does not
        // carry over.
        StorageManager2.instance = null;
        ProjectStore.instance = null;
        // Granting camera and microphone up front keeps permission requests out of the recording
        // path.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        AppPreferenceManager.getSharedPreferences(app).edit().putBoolean("key_run_autoconfig", false).commit();
        MediaClip clip = ProjectStoreTest.recorded(app);

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The main screen's SurfaceViews only get surfaces when this call creates them.
        Device.createSurfaces(main.get().getWindow().getDecorView());
        Intent player = new Intent(app, PlayerActivity.class).putExtra("project_id", clip.id).putExtra("started_from_main", true);
        main.get().playerLauncher.launch(player);
        // The player is built from the very intent that main started, so it receives the project
        // id and the started-from-main extra.
        PlayerActivity playing = Robolectric.buildActivity(PlayerActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
        shadowOf(playing).clickMenuItem(R.id.action_resume_rec);
        // The fallback of 0 makes a missing recorder_action extra fail the assertion.
        assertEquals(445566, shadowOf(playing).getResultIntent().getIntExtra("recorder_action", 0));
        // Delivers the player's result to main for the original player intent, as the framework
        // would when the player closes.
        shadowOf(main.get()).receiveResult(player, shadowOf(playing).getResultCode(), shadowOf(playing).getResultIntent());

        Intent open = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(OpenProjectActivity.class.getName(), open.getComponent().getClassName());
        OpenProjectActivity activity = Robolectric.buildActivity(OpenProjectActivity.class, open).setup().get();
        // Opening the project for recording finishes off the main thread. Up to 1000 rounds of a
        // 10 ms real sleep and a looper idle give it about ten seconds.
        for (int i = 0; i < 1000 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        try {
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            assertTrue(RecordingManager.isRecording());
            assertEquals(clip.id, RecordingManager.project.id);
            shadowOf(main.get()).receiveResult(open, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
            assertEquals(clip.id, AppPreferenceManager.getSharedPreferences(app).getInt("current_project_id", -1));
        } finally {
            // as the main screen drops a recording
            NativeAvMuxer.cancel();
            RecordingManager.stopRecording();
        }
    }
}
