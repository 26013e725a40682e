package app.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.media.AudioTrack;
import android.os.Looper;
import android.view.View;

import com.alvomex.Device;
import com.alvomex.R;
import com.alvomex.TestMedia;
import com.alvomex.renderer.VideoEffectSurfaceView;
import com.alvomex.ui.main.MainActivity;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

/** Recording from the main screen's recorder toolbar: the .avi and the project's rows. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingManagerTest.ShadowPlayingAudioTrack.class)
public class RecordingManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        StorageManager2.instance = null;
        ProjectStore.instance = null;
        Device.setUp();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // the microphone: its samples come in real time
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInDirectBuffer(ByteBuffer buffer, int size, boolean blocking) {
                sleep(size / 2 * 1000L / 44100);
                return size;
            }
        });
        AppPreferenceManager.getSharedPreferences(app).edit().putBoolean("key_run_autoconfig", false).commit();
    }

    @After
    public void tearDown() {
        synchronized (RecordingManager.timeMapper.lock) {
            RecordingManager.timeMapper.items.clear();
        }
        controller.pause().stop().destroy();
    }

    @Test
    public void micRecordingLeavesAviAndRows() throws Exception {
        record(3);
        final File avi = stop();
        assertTrue(avi.getName(), avi.getName().matches("\\d{8}-\\d{6}\\.avi"));
        final String[] streams = TestMedia.probe(avi, "stream=codec_name,nb_read_frames").split("\n");
        assertEquals("mjpeg,3", streams[0]);
        assertTrue(streams[1], streams[1].startsWith("mp3,") && !streams[1].equals("mp3,0"));
        final MediaClip project = project();
        assertEquals(avi.getName(), project.fileName);
        assertNull(project.getFilePath());
        assertEquals(44100, project.timescale);
        assertEquals(1, project.fragments.size());
        assertTrue(((Fragment) project.fragments.get(0)).end > 44100 / 2);
    }

    @Test
    public void soundtrackChunksAreItsMp3Frames() throws Exception {
        final File mp3 = soundtrack();
        record(2);
        final File avi = stop();
        final MediaClip project = project();
        assertEquals(mp3.getPath(), project.getFilePath());
        assertEquals(1152, project.fps);
        final long frames = ((Fragment) project.fragments.get(0)).end + 1;
        final byte[] audio = Files.readAllBytes(TestMedia.make(new File(avi.getParent(), "audio.mp3"), "-i", avi.getPath(),
                "-map", "0:a", "-c", "copy", "-write_xing", "0", "-id3v2_version", "0").toPath());
        assertArrayEquals(Arrays.copyOf(Files.readAllBytes(mp3.toPath()), audio.length), audio);
        assertEquals("mp3," + frames, TestMedia.probe(avi, "stream=codec_name,nb_read_frames").split("\n")[1]);
    }

    @Test
    public void pauseThenResumeAddsFragment() throws Exception {
        soundtrack();
        record(2);
        // the record button pauses while recording, and resumes
        activity.findViewById(R.id.recStartBtn).performClick();
        assertFalse(RecordingManager.isBusy());
        for (int i = 0; i < 100 && RecordingManager.project.fragments.isEmpty(); i++) {
            sleep(20);
        }
        activity.findViewById(R.id.recStartBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(RecordingManager.isBusy());
        frames(2);
        final File avi = stop();
        assertEquals("mjpeg,4", TestMedia.probe(avi, "stream=codec_name,nb_read_frames").split("\n")[0]);
        final MediaClip project = project();
        assertEquals(2, project.fragments.size());
        final Fragment second = (Fragment) project.fragments.get(1);
        assertEquals(((Fragment) project.fragments.get(0)).end + 1, second.start);
        // the soundtrack goes on in time with the second stretch (two frames 300 ms apart)
        assertTrue(second.end - second.start > 10);
    }

    @Test
    public void stopTimerPausesRecordingAtItsTime() throws Exception {
        soundtrack();
        // as the stop timer screen sets it: stop at 500 ms of the soundtrack
        synchronized (RecordingManager.timeMapper.lock) {
            RecordingManager.timeMapper.items.add(500L);
        }
        record(1);
        for (int i = 0; i < 100 && RecordingManager.isBusy(); i++) {
            sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(RecordingManager.isBusy());
        assertTrue(RecordingManager.timeMapper.items.isEmpty());
        // the main screen shows the paused layout, as after a pause by the button
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recPlayBtn).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recStopBtn).getVisibility());
        // frames 0..19 of 1152 samples at 44100 Hz reach past 500 ms
        assertEquals(19, ((Fragment) project().fragments.get(0)).end);
        // the record button resumes into a second fragment
        activity.findViewById(R.id.recStartBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(RecordingManager.isBusy());
        frames(1);
        stop();
        assertEquals(2, project().fragments.size());
    }

    /** A soundtrack of 3 s chosen for the next recording. */
    private File soundtrack() throws Exception {
        final File mp3 = TestMedia.make(new File(app.getFilesDir(), "track.mp3"), "-f", "lavfi", "-i",
                "sine=frequency=440:duration=3", "-ar", "44100", "-ac", "1", "-c:a", "libmp3lame", "-b:a", "64k",
                "-write_xing", "0", "-id3v2_version", "0");
        AppPreferenceManager.getSharedPreferences(app).edit().putBoolean("key_use_audio_track", true)
                .putString("key_audio_track_path", mp3.getPath()).commit();
        return mp3;
    }

    /** Opens the main screen, taps record and lets the camera deliver count frames. */
    private void record(int count) throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        Device.createSurfaces(activity.getWindow().getDecorView());
        final File dir = StorageManager2.getInstance(app).getStorageDir();
        for (int i = 0; i < 100 && !dir.isDirectory(); i++) {
            sleep(20);
        }
        activity.findViewById(R.id.recStartBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(RecordingManager.isBusy());
        frames(count);
    }

    /** The camera delivers count frames; each returns once drawn and taken by the recorder. */
    private void frames(int count) throws Exception {
        final VideoEffectSurfaceView view = activity.effectSurfaceView;
        for (int i = 0; i < count; i++) {
            for (int t = 0; t < 250 && view.renderer.surfaceState == null; t++) {
                sleep(20);
            }
            final SurfaceTextureRenderer camera = view.renderer.surfaceState;
            camera.onFrameAvailable(camera.surfaceTexture);
            boolean pending = true;
            for (int t = 0; t < 250 && pending; t++) {
                sleep(20);
                synchronized (camera.frameLock) {
                    pending = camera.frameAvailable;
                }
            }
            final CountDownLatch drawn = new CountDownLatch(1);
            view.queueEvent(drawn::countDown);
            assertTrue(drawn.await(5, TimeUnit.SECONDS));
            final VideoWriterThread writer = RecordingManager.secondaryRecorder;
            for (int t = 0; t < 250 && !writer.idle; t++) {
                sleep(20);
            }
            // time for the audio between frames
            sleep(300);
        }
    }

    /** Taps stop; returns the project's file. */
    private File stop() {
        activity.findViewById(R.id.recStopBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final File[] avis = StorageManager2.getInstance(app).getStorageDir().listFiles((d, n) -> n.endsWith(".avi"));
        assertEquals(1, avis.length);
        return avis[0];
    }

    private MediaClip project() {
        final int id = AppPreferenceManager.getSharedPreferences(app).getInt("current_project_id", -1);
        return ProjectStore.getInstance(app).getProject(id);
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * An AudioTrack that plays in real time at its playback rate, as a phone's does: the playhead
     * moves with the clock, and a write waits while the track's buffer is full.
     */
    @Implements(AudioTrack.class)
    public static class ShadowPlayingAudioTrack extends ShadowAudioTrack {
        @RealObject
        AudioTrack track;
        private int rate;
        private long written;
        private long played;
        private long startNs;

        @Implementation
        protected int native_set_playback_rate(int value) {
            rate = value;
            return 0;
        }

        @Implementation
        protected int native_get_playback_rate() {
            return rate;
        }

        @Implementation
        @Override
        protected void play() {
            super.play();
            startNs = System.nanoTime();
        }

        @Implementation
        protected void native_stop() {
            played = getPlaybackHeadPosition();
            startNs = 0;
        }

        @Implementation
        protected void native_pause() {
            native_stop();
        }

        @Implementation
        protected void native_flush() {
            written = played;
        }

        @Implementation
        @Override
        protected int getPlaybackHeadPosition() {
            final long now = startNs == 0 ? 0 : (System.nanoTime() - startNs) * (rate > 0 ? rate : track.getSampleRate()) / 1000000000L;
            return (int) Math.min(written, played + now);
        }

        @Implementation
        @Override
        protected int native_write_native_bytes(ByteBuffer data, int position, int size, int format, boolean blocking) {
            final long frames = size / (2L * track.getChannelCount());
            while (startNs != 0 && written + frames - getPlaybackHeadPosition() > track.getBufferSizeInFrames()) {
                sleep(2);
            }
            written += frames;
            return super.native_write_native_bytes(data, position, size, format, blocking);
        }
    }
}
