/*
 * Drives recording end to end through MainActivity's record and stop buttons, then checks the .avi
 * left in the storage folder with ffprobe and the project row kept by ProjectStore. The helpers
 * share the controller and activity fields. record builds the screen and starts recording, resume
 * taps record and sleeps for the stretch, pause taps record while busy and waits for the new
 * fragment, and stop taps stop and expects one .avi. record must come first, because the other
 * helpers use activity and tearDown uses controller. Times are measured around the sleeps, so
 * counts are compared with assertNear, which allows a quarter either way.
 */
package app.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.view.View;

import com.alvomex.Device;
import com.alvomex.R;
import com.alvomex.TestMedia;
import com.alvomex.ui.main.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Recording from the main screen's recorder toolbar: the .avi and the project's rows. */
@RunWith(RobolectricTestRunner.class)
public class RecordingManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // Both singletons are dropped so this test's application gets its own storage manager and
        // project store.
        StorageManager2.instance = null;
        ProjectStore.instance = null;
        Device.setUp();
        // Camera and microphone permissions are granted before any activity starts, since
        // recording uses both.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // Turning key_run_autoconfig off skips the first-run setup when MainActivity opens.
        AppPreferenceManager.getSharedPreferences(app).edit().putBoolean("key_run_autoconfig", false).commit();
    }

    @After
    public void tearDown() {
        // timeMapper is static and outlives each test, so its items are cleared under the same
        // lock the stop timer test takes when it adds a time.
        synchronized (RecordingManager.timeMapper.lock) {
            RecordingManager.timeMapper.items.clear();
        }
        // controller is set only in record, so every test must have called record.
        controller.pause().stop().destroy();
    }

    @Test
    public void micRecordingLeavesAviAndRows() throws Exception {
        // 2 s, a pause of 1 s, then 1 s more
        long recordedMs = record(2000);
        pause();
        sleep(1000);
        recordedMs += resume(1000);
        final File avi = stop();
        assertTrue(avi.getName(), avi.getName().matches("\\d{8}-\\d{6}\\.avi"));
        // probe gives one line per stream, video first and then audio, each in the form
        // codec,frame count.
        final String[] streams = TestMedia.probe(avi, "stream=codec_name,nb_read_frames").split("\n");
        // the camera's 30 frames a second and the microphone's MP3 frames (1152 samples at 44.1 kHz)
        // last as long as the time recorded
        assertNear(recordedMs, frames(streams[0], "mjpeg") * 1000 / 30);
        // For example, 3000 ms recorded gives about 90 video frames and about 115 MP3 frames,
        // since 115 × 1152 × 1000 / 44100 ≈ 3004 ms.
        assertNear(recordedMs, frames(streams[1], "mp3") * 1152 * 1000 / 44100);
        final MediaClip project = project();
        assertEquals(avi.getName(), project.fileName);
        // A null path marks a microphone recording. The soundtrack test expects the MP3's path
        // here instead.
        assertNull(project.getFilePath());
        assertEquals(44100, project.timescale);
        assertEquals(2, project.fragments.size());
        // With the microphone, fragment ends count samples from the start of the whole recording:
        // 3000 ms recorded gives an end near 3000 × 44100 / 1000 = 132300.
        assertNear(recordedMs * 44100 / 1000, ((Fragment) project.fragments.get(1)).end);
    }

    @Test
    public void soundtrackChunksAreItsMp3Frames() throws Exception {
        final File mp3 = soundtrack();
        record(2000);
        final File avi = stop();
        final MediaClip project = project();
        assertEquals(mp3.getPath(), project.getFilePath());
        // With a soundtrack, fps holds 1152, the samples per MP3 frame.
        assertEquals(1152, project.fps);
        // Fragment ends are inclusive frame indices, so end + 1 is the number of soundtrack frames
        // recorded.
        final long frames = ((Fragment) project.fragments.get(0)).end + 1;
        // ffmpeg copies the .avi's audio stream into a bare MP3 with no Xing header or ID3 tag,
        // written the same way as the soundtrack, so the bytes can be compared directly.
        final byte[] audio = Files.readAllBytes(TestMedia.make(new File(avi.getParent(), "audio.mp3"), "-i", avi.getPath(),
                "-map", "0:a", "-c", "copy", "-write_xing", "0", "-id3v2_version", "0").toPath());
        // The extracted audio must equal the soundtrack's opening bytes, which shows its frames
        // were copied unchanged from the start.
        assertArrayEquals(Arrays.copyOf(Files.readAllBytes(mp3.toPath()), audio.length), audio);
        // The audio stream must hold exactly as many frames as the fragment, one chunk per MP3
        // frame.
        assertEquals("mp3," + frames, TestMedia.probe(avi, "stream=codec_name,nb_read_frames").split("\n")[1]);
    }

    @Test
    public void pauseThenResumeAddsFragment() throws Exception {
        soundtrack();
        record(1000);
        // the record button pauses while recording, and resumes
        pause();
        final long resumedMs = resume(1000);
        stop();
        final MediaClip project = project();
        assertEquals(2, project.fragments.size());
        final Fragment second = (Fragment) project.fragments.get(1);
        // The second fragment starts right after the first ends, with no gap in soundtrack frames.
        assertEquals(((Fragment) project.fragments.get(0)).end + 1, second.start);
        // the soundtrack goes on in time with the second stretch (frames of 1152 samples at 44.1 kHz)
        assertNear(resumedMs * 44100 / 1152 / 1000, second.end - second.start);
    }

    @Test
    public void stopTimerPausesRecordingAtItsTime() throws Exception {
        soundtrack();
        // as the stop timer screen sets it: stop at 500 ms of the soundtrack
        synchronized (RecordingManager.timeMapper.lock) {
            RecordingManager.timeMapper.items.add(500L);
        }
        // record(0) starts without sleeping. The loop below polls up to 100 times 20 ms, about 2
        // s, and idles the main looper each time so the pause posted at the stop time can run.
        record(0);
        for (int i = 0; i < 100 && RecordingManager.isBusy(); i++) {
            sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(RecordingManager.isBusy());
        // Reaching the stop time both pauses recording and takes the entry out of items.
        assertTrue(RecordingManager.timeMapper.items.isEmpty());
        // the main screen shows the paused layout, as after a pause by the button
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recPlayBtn).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recStopBtn).getVisibility());
        // frames 0..19 of 1152 samples at 44100 Hz reach past 500 ms
        assertEquals(19, ((Fragment) project().fragments.get(0)).end);
        // the record button resumes into a second fragment
        resume(500);
        stop();
        assertEquals(2, project().fragments.size());
    }

    /** A soundtrack of 8 s, longer than the stretches recorded from it, chosen for the next recording. */
    private File soundtrack() throws Exception {
        // With no Xing header and no ID3 tag the file holds only MP3 frames, which the byte
        // comparison in soundtrackChunksAreItsMp3Frames depends on.
        final File mp3 = TestMedia.make(new File(app.getFilesDir(), "track.mp3"), "-f", "lavfi", "-i",
                "sine=frequency=440:duration=8", "-ar", "44100", "-ac", "1", "-c:a", "libmp3lame", "-b:a", "64k",
                "-write_xing", "0", "-id3v2_version", "0");
        // commit writes both preferences at once, before the screen that reads them is built.
        AppPreferenceManager.getSharedPreferences(app).edit().putBoolean("key_use_audio_track", true)
                .putString("key_audio_track_path", mp3.getPath()).commit();
        return mp3;
    }

    /** Opens the main screen, taps record and records for ms; returns the time recorded. */
    private long record(long ms) throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        Device.createSurfaces(activity.getWindow().getDecorView());
        final File dir = StorageManager2.getInstance(app).getStorageDir();
        // Waits up to 100 × 20 ms for the storage folder to exist before record is tapped.
        for (int i = 0; i < 100 && !dir.isDirectory(); i++) {
            sleep(20);
        }
        return resume(ms);
    }

    /** Taps the record button to start or resume, and records for ms; returns the time recorded. */
    private long resume(long ms) {
        // The clock starts before the tap, so the time returned includes the click and the looper
        // idle as well as the sleep.
        final long start = System.nanoTime();
        activity.findViewById(R.id.recStartBtn).performClick();
        // Idling runs the click's posted work, so isBusy already reads true when it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(RecordingManager.isBusy());
        sleep(ms);
        return (System.nanoTime() - start) / 1000000;
    }

    /** Taps the record button while recording: it pauses, with the stretch's fragment stored. */
    private void pause() {
        // The fragment count before the tap is the baseline. isBusy turns false at once, but the
        // paused stretch's fragment arrives later, so the loop waits up to about 2 s for the count
        // to change.
        final int fragments = RecordingManager.project.fragments.size();
        activity.findViewById(R.id.recStartBtn).performClick();
        assertFalse(RecordingManager.isBusy());
        for (int i = 0; i < 100 && RecordingManager.project.fragments.size() == fragments; i++) {
            sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps stop; returns the project's file. */
    private File stop() {
        activity.findViewById(R.id.recStopBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one .avi must be in the storage folder, so a test that records must leave a
        // single file.
        final File[] avis = StorageManager2.getInstance(app).getStorageDir().listFiles((d, n) -> n.endsWith(".avi"));
        assertEquals(1, avis.length);
        return avis[0];
    }

    private MediaClip project() {
        // current_project_id names the project being recorded. When it is missing, -1 is passed to
        // getProject.
        final int id = AppPreferenceManager.getSharedPreferences(app).getInt("current_project_id", -1);
        return ProjectStore.getInstance(app).getProject(id);
    }

    /** The frame count of ffprobe's line for a stream of codec. */
    private static long frames(String stream, String codec) {
        assertTrue(stream, stream.startsWith(codec + ","));
        // A line such as mp3,115 gives 115. The prefix check fails and shows the line when the
        // codec differs.
        return Long.parseLong(stream.substring(codec.length() + 1));
    }

    /** Actual is expected within a quarter. */
    private static void assertNear(long expected, long actual) {
        // The margin is expected / 4 in integer division: expected 3000 accepts 2250 to 3750, and
        // expected 0 accepts only 0.
        assertTrue(actual + " for " + expected, Math.abs(actual - expected) <= expected / 4);
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Setting the interrupt flag again leaves the interruption visible to the thread after
            // the sleep ends early.
            Thread.currentThread().interrupt();
        }
    }
}
