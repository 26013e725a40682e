/*
 * Static window helper for full-screen display: hideLayoutBars goes through the androidx insets
 * controller for the window's decor view, so the same call works across platform versions.
 */
package app.core;

import android.view.Window;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

/**
 * Window helpers.
 */
public final class GuiUtils {
    private GuiUtils() {
    }

    /** Hides the status and navigation bars; a swipe shows them for a while. */
    public static void hideLayoutBars(Window window) {
        // The controller is tied to this window, so the change applies to it alone.
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, window.getDecorView());
        controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        controller.hide(WindowInsetsCompat.Type.systemBars());
    }
}
