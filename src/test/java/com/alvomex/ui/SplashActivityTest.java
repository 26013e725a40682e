/*
 * Runs the splash screen's first-run autoconfig against a GLES20 shadow whose glReadPixels only
 * moves the Robolectric system clock by 15 ms, which makes the measured timings fixed. The test
 * shows the splash, gives its SurfaceViews surfaces, and pumps the main looper in real time until
 * an activity is started. It then checks that the main screen was opened and which read mode,
 * format and timing were stored.
 */
package com.alvomex.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.opengl.GLES20;
import android.os.Looper;

import com.alvomex.Device;
import com.alvomex.ui.main.MainActivity;

import java.nio.Buffer;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;
import org.robolectric.shadows.ShadowSystemClock;

import app.core.AppPreferenceManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SplashActivityTest.SlowReadPixels.class)
public class SplashActivityTest {

    /** A GPU whose glReadPixels into memory takes 15 ms (on the clock the autoconfig times with). */
    @Implements(GLES20.class)
    public static class SlowReadPixels extends ShadowGLES20 {
        @Implementation
        protected static void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels) {
            // No pixels are written; only the clock moves, so code that times the call sees
            // exactly 15 ms.
            ShadowSystemClock.advanceBy(Duration.ofMillis(15));
        }
    }

    /**
     * The first-run autoconfig times each read mode on the GPU, stores the fastest (the pixel
     * buffers here, as glReadPixels is slow and the ImageReader comes after them) and opens the
     * main screen.
     */
    @Test
    public void autoconfigStoresFastestReadModeAndOpensMain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Device.setUp();
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Device.createSurfaces(activity.getWindow().getDecorView());
        // A wall-clock deadline of 20 s bounds the wait. idle only runs tasks that are already
        // due, so real time must pass for the autoconfig's background work to post back.
        long end = System.currentTimeMillis() + 20000;
        while (shadowOf(app).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        SharedPreferences prefs = AppPreferenceManager.getSharedPreferences(app);
        assertFalse(prefs.getBoolean("key_run_autoconfig", true));
        // The -1 fallbacks make a key that was never written fail these assertions instead of
        // matching a default.
        assertEquals(2, prefs.getInt("key_read_mode", -1));
        assertEquals(1, prefs.getInt("key_read_fmt", -1));
        assertEquals(0, prefs.getLong("key_rpx_timing", -1));
    }
}
