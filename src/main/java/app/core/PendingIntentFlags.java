package app.core;

import android.os.Build;

/**
 * Abstract only to block instantiation. 33554432 is 1 << 25.
 */
public abstract class PendingIntentFlags {
    /**
     * PendingIntent.FLAG_MUTABLE on Android 12 (API 31) and newer, otherwise no flag.
     */
    public static final int flagMutable=Build.VERSION.SDK_INT>=Build.VERSION_CODES.S?33554432:0;
}
