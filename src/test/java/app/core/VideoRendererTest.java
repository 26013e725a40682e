/*
 * Runs the main screen's camera preview and recording once for each of four read modes and checks
 * that a frame read back from the GPU reaches the video writer. Robolectric's GLES20 and GLES30
 * are replaced by the Gpu and Gpu30 shadows. Their static maps keep shader text per program so
 * uniform lookups can answer as a driver would, and every read-back path fills its buffer with
 * PIXEL. open prepares the activity, frame waits on the renderer's frame counter and then on its
 * GL thread, and the test taps record, waits four frames and inspects the writer's last frame.
 */
package app.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.os.Looper;

import com.alvomex.Device;
import com.alvomex.R;
import com.alvomex.renderer.VideoEffectSurfaceView;
import com.alvomex.ui.main.MainActivity;

import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

/** The preview's frames, read back in each read mode, reach the recorder. */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(shadows = {VideoRendererTest.Gpu.class, VideoRendererTest.Gpu30.class})
public class VideoRendererTest {
    // Every read-back path writes this byte, and the test looks for it in the last byte of a
    // frame.
    static final byte PIXEL = 0x5A;

    /**
     * The GPU: keeps each program's shader text, answers uniform lookups as a driver does (-1 for a
     * name the program doesn't declare), notes each uniform set where the program has none (a
     * sampler unit counts only in a program that samples), and reads back pixels of value PIXEL.
     */
    @Implements(GLES20.class)
    public static class Gpu extends ShadowGLES20 {
        /**
         * Maps a shader id to the source given by glShaderSource.
         */
        static final HashMap<Integer, String> sources = new HashMap<>();
        /**
         * Maps a program id to the text of all its attached shaders.
         */
        static final HashMap<Integer, String> programs = new HashMap<>();
        /**
         * Holds the program text for each uniform set at location -1 where that counts as an
         * error.
         */
        static final List<String> faults = new ArrayList<>();
        /**
         * The program last passed to glUseProgram, against which set() checks each uniform.
         */
        static int current;

        @Implementation
        protected static synchronized void glShaderSource(int shader, String source) {
            sources.put(shader, source);
        }

        @Implementation
        protected static synchronized void glAttachShader(int program, int shader) {
            // merge with concat appends a second shader's source to the first, so a program holds
            // its vertex and fragment text together.
            programs.merge(program, sources.get(shader), String::concat);
        }

        @Implementation
        protected static synchronized void glUseProgram(int program) {
            current = program;
        }

        @Implementation
        protected static synchronized int glGetUniformLocation(int program, String name) {
            String text = programs.get(program);
            // Answers 1 when the name appears as a whole word after "uniform" and before the next
            // semicolon: "uniform vec2 uSize;" matches uSize but not uS. Every declared name gets
            // the same location, 1.
            return text != null && Pattern.compile("uniform[^;]*\\b" + name + "\\b").matcher(text).find() ? 1 : -1;
        }

        static synchronized void set(int location, boolean sampler) {
            // String.valueOf turns a missing program into the text "null", which contains no
            // sampler.
            String text = String.valueOf(programs.get(current));
            // A value set by glUniform1i counts only in a program whose text mentions sampler.
            // Float and vector uniforms count whenever the location is -1.
            if (location == -1 && (!sampler || text.contains("sampler"))) {
                faults.add(text);
            }
        }

        @Implementation
        protected static void glUniform1i(int location, int x) {
            set(location, true);
        }

        @Implementation
        protected static void glUniform1f(int location, float x) {
            set(location, false);
        }

        @Implementation
        protected static void glUniform2f(int location, float x, float y) {
            set(location, false);
        }

        @Implementation
        protected static void glUniform4fv(int location, int count, float[] v, int offset) {
            set(location, false);
        }

        @Implementation
        protected static void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels) {
            // glReadPixels fills the caller's buffer with PIXEL from its current position onward.
            fill((ByteBuffer) pixels);
        }
    }

    @Implements(GLES30.class)
    public static class Gpu30 {
        @Implementation
        protected static Buffer glMapBufferRange(int target, int offset, int length, int access) {
            // Mapping a pixel buffer returns a new direct buffer of the requested length, filled
            // with PIXEL.
            return fill(ByteBuffer.allocateDirect(length));
        }
    }

    /** Writes PIXEL from the buffer's position to its limit, leaving the position as it is. */
    static ByteBuffer fill(ByteBuffer buffer) {
        for (int i = buffer.position(); i < buffer.limit(); i++) {
            // The absolute put leaves the position unchanged, so the caller reads from where it
            // started.
            buffer.put(i, PIXEL);
        }
        return buffer;
    }

    /** Opens the main screen on a phone whose first-run setup chose readMode, with its surfaces. */
    static MainActivity open(int readMode) {
        Application app = RuntimeEnvironment.getApplication();
        Device.setUp();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // key_read_mode chooses how frames are read back. Turning autoconfig off keeps that choice
        // from being replaced at startup.
        AppPreferenceManager.getSharedPreferences(app).edit().putBoolean("key_run_autoconfig", false)
                .putInt("key_read_mode", readMode).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.createSurfaces(activity.getWindow().getDecorView());
        // Idling the main looper for one second of simulated time lets the posted startup work
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    /**
     * Waits for a camera frame whose drawing starts after the call; returns once it is drawn. The
     * 20 s allowed leave room for a slow or briefly stalled machine.
     */
    static void frame(VideoEffectSurfaceView view) throws InterruptedException {
        // A single 20 s deadline covers both waits below.
        long end = System.currentTimeMillis() + 20000;
        // Two increments of frameCount are awaited: the first may come from a frame already being
        // drawn, and only the second is sure to have started after the call.
        for (int i = 0; i < 2; i++) {
            int count = view.renderer.frameCount;
            while (view.renderer.frameCount == count && System.currentTimeMillis() < end) {
                Thread.sleep(5);
            }
        }
        CountDownLatch drawn = new CountDownLatch(1);
        // queueEvent runs the countdown on the renderer's thread after the work already queued, so
        // the latch opens only after that frame is finished.
        view.queueEvent(drawn::countDown);
        assertTrue("frame drawn", System.currentTimeMillis() < end && drawn.await(20, TimeUnit.SECONDS));
    }

    @ParameterizedRobolectricTestRunner.Parameters(name = "read mode {0}")
    public static Collection<Object[]> modes() {
        // Read modes 0 to 3, each run as its own test.
        return Arrays.asList(new Object[][]{{0}, {1}, {2}, {3}});
    }

    private final int mode;

    public VideoRendererTest(int mode) {
        this.mode = mode;
    }

    @Test
    public void readBackFrameReachesTheRecorder() throws Exception {
        MainActivity activity = open(mode);
        VideoEffectSurfaceView view = activity.effectSurfaceView;
        // the user taps record once the storage is ready, with a free effect chosen
        File dir = StorageManager2.getInstance(activity).defaultDir;
        // Polls every 10 ms, for up to 5 s, until the default folder is writable.
        for (long end = System.currentTimeMillis() + 5000; !dir.canWrite() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        activity.selectEffect(0);
        activity.findViewById(R.id.recStartBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        try {
            assertTrue("recording", RecordingManager.isBusy());
            // The writer is read just after recording starts, so it is the one this recording
            // hands frames to.
            VideoWriterThread writer = RecordingManager.secondaryRecorder;
            // the pixel buffers hand over the frame read two frames before
            for (int i = 0; i < 4; i++) {
                // Four frames cover the two-frame lag of the pixel buffers, with frames to spare.
                frame(view);
            }
            assertNotNull("frame handed to the writer", writer.frame);
            ByteBuffer data = (ByteBuffer) writer.frame.data;
            // Four bytes per pixel: a 160 × 120 video, for example, needs 76800 bytes.
            int size = view.renderer.videoSize.width * view.renderer.videoSize.height * 4;
            assertTrue(data.capacity() >= size && size > 0);
            // the GPU here never presents into the ImageReader, so mode 3 has no pixels to carry
            if (mode != 3) {
                // The last byte of the frame is checked, so the whole frame was filled and not
                // only its start.
                assertEquals(PIXEL, data.get(size - 1));
            }
        } finally {
            // Stop is tapped in finally, so a failed assertion still ends the recording.
            activity.findViewById(R.id.recStopBtn).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
