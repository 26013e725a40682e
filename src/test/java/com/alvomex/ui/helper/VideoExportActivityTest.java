/*
 * Exercises video export end to end under Robolectric. A recording is made through MainActivity,
 * or a long AVI is generated, and it is sent to VideoExportActivity as an ACTION_SEND stream. The
 * service intent that the activity starts is then delivered by hand into a VideoExportService, and
 * the test waits for the ACTION_EXPORT_COMPLETE local broadcast. setUp must run first, since it
 * resets the storage singleton and registers the receiver that fills done. The main looper only
 * runs when idled, so every wait loop pairs a real sleep with an idle.
 */
package com.alvomex.ui.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alvomex.Device;
import com.alvomex.R;
import com.alvomex.TestMedia;
import com.alvomex.services.VideoExportService;
import com.alvomex.ui.main.MainActivity;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import app.core.AppPreferenceManager;
import app.core.ProjectStore;
import app.core.StorageManager2;

@RunWith(RobolectricTestRunner.class)
public class VideoExportActivityTest {
    private Application app;
    /**
     * Storage directory of a freshly made StorageManager2. record() waits for it to exist, and the
     * cancel test writes its AVI into it.
     */
    private File projects;
    /**
     * Last completion broadcast seen by the receiver registered in setUp. It stays null until the
     * service reports, and export() polls it.
     */
    private Intent done;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Device.setUp();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // the app's singleton would keep the previous test's folder
        StorageManager2.instance = null;
        projects = StorageManager2.getInstance(app).getStorageDir();
        // A new receiver is registered for each test on the application's LocalBroadcastManager,
        // and it keeps only the latest intent it receives.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                done = intent;
            }
        }, new IntentFilter(VideoExportService.ACTION_EXPORT_COMPLETE));
    }

    /**
     * Exports project as the share list's export target does: the activity hands the file to the
     * service, which runs as Android would start it. With cancel, the progress notification's
     * cancel action is sent once FFmpeg writes. Returns the service's completion broadcast, once
     * the service has finished the request.
     */
    private Intent export(File project, boolean cancel) throws Exception {
        Intent send = new Intent(app, VideoExportActivity.class).setAction(Intent.ACTION_SEND)
                .setType("video/x-msvideo").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(project));
        VideoExportActivity activity = Robolectric.buildActivity(VideoExportActivity.class, send).setup().get();
        Intent request = null;
        // The service start is polled rather than expected right after setup: up to 100 rounds of
        // 50 ms, about 5 s, each idling the main looper before checking Robolectric's queue of
        // started services.
        for (int i = 0; i < 100 && request == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            request = shadowOf(app).getNextStartedService();
        }
        assertNotNull(request);
        // One more idle gives the activity the chance to finish after handing off the request,
        // which the next assertion requires.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // Robolectric does not run a started service by itself, so the captured intent is
        // delivered through a ServiceController with start id 1.
        ServiceController<VideoExportService> service =
                Robolectric.buildService(VideoExportService.class, request).create().startCommand(0, 1);
        // Output in progress is written to the external cache under the AVI's name with .mp4. Its
        // appearance is taken as the sign that encoding has begun and that cancel can be sent.
        File partial = new File(app.getExternalCacheDir(), project.getName().replace(".avi", ".mp4"));
        // Waits up to 1200 rounds of at least 50 ms, about a minute. The loop ends only when the
        // broadcast has arrived and VideoExportService.pendingIntents is empty, so both must hold
        // before the service is destroyed.
        for (int i = 0; i < 1200 && (done == null || !VideoExportService.pendingIntents.isEmpty()); i++) {
            if (cancel && partial.exists()) {
                NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
                for (Notification notification : shadowOf(manager).getAllNotifications()) {
                    // Only a notification that carries actions is treated as the progress one. Its
                    // first action is fired, and clearing cancel makes sure it is fired once.
                    if (notification.actions != null) {
                        notification.actions[0].actionIntent.send();
                        cancel = false;
                    }
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The service is destroyed after the wait whether or not done arrived. The assertion then
        // fails the test if the broadcast never came.
        service.destroy();
        assertNotNull(done);
        return done;
    }

    /** Records 2 s with the microphone from the main screen; returns the project's file. */
    private File record() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ProjectStore.instance = null;
        AppPreferenceManager.getSharedPreferences(app).edit().putBoolean("key_run_autoconfig", false).commit();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Device.createSurfaces(main.get().getWindow().getDecorView());
        for (int i = 0; i < 100 && !projects.isDirectory(); i++) {
            Thread.sleep(20);
        }
        main.get().findViewById(R.id.recStartBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(2000);
        main.get().findViewById(R.id.recStopBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.pause().stop().destroy();
        return projects.listFiles((dir, name) -> name.endsWith(".avi"))[0];
    }

    @Test
    public void exportsARecordingToMp4WithItsFramesAndSound() throws Exception {
        File project = record();
        // First line of the probe output for the recorded AVI, in the form "video,<frames>". It is
        // the reference that the MP4's first stream line must equal exactly.
        String videoFrames = TestMedia.probe(project, "stream=codec_type,nb_read_frames").split("\n")[0];

        // 0 is the expected success code; -100 only appears if the resultcode extra is missing.
        assertEquals(0, export(project, false).getIntExtra("resultcode", -100));
        String name = project.getName().replace(".avi", ".mp4");
        File mp4 = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), name);
        String[] streams = TestMedia.probe(mp4, "stream=codec_type,nb_read_frames").split("\n");
        // Strips the "video," prefix and requires more than 30 frames, so a near-empty 2 s take
        // cannot pass.
        assertTrue(videoFrames, Integer.parseInt(videoFrames.substring("video,".length())) > 30);
        assertEquals(videoFrames, streams[0]);
        assertTrue(streams[1].startsWith("audio,"));
        // the user is told where the video went
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The success notification's text must be "Movies/" followed by the file name, the same
        // public Movies location checked above.
        assertTrue(shadowOf(manager).getAllNotifications().stream().anyMatch(
                n -> ("Movies/" + name).equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))));
    }

    @Test
    public void cancelFromNotificationEndsCancelledWithoutOutput() throws Exception {
        // A 5 s tone, looped with -stream_loop -1 under a 600 s, 1 fps, 64x64 colour clip, gives
        // an input long enough for the export to still be running when cancel is sent.
        File tone = TestMedia.make(new File(app.getCacheDir(), "tone.mp3"), "-f", "lavfi", "-i", "sine=duration=5");
        File project = TestMedia.make(new File(projects, "long.avi"), "-f", "lavfi", "-i", "color=s=64x64:r=1:d=600",
                "-stream_loop", "-1", "-i", tone.getPath(), "-t", "600", "-c:v", "mjpeg", "-c:a", "copy");

        assertEquals(255, export(project, true).getIntExtra("resultcode", -100));
        // After a cancel, neither the published MP4 nor the partial file in the external cache may
        // remain.
        assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "long.mp4").exists());
        assertFalse(new File(app.getExternalCacheDir(), "long.mp4").exists());
    }
}
