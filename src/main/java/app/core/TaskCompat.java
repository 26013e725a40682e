/*
 * Evaluated once at class load, so callers branch on the flag instead of repeating the SDK check.
 */
package app.core;

import android.os.Build;

/**
 * Whether Activity.finishAndRemoveTask exists (API 21).
 */
public final class TaskCompat {
    public static final boolean removeTaskSupported = Build.VERSION.SDK_INT >= 21;

    private TaskCompat() {
    }
}
