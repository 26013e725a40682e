/*
 * Looks for the Play Store package by asking for its launch intent. Any failure of the package
 * lookup is logged and counted as not available.
 */
package app.core;

import android.content.Context;

/**
 * Whether Play's in-app updates can work here: the Play Store app must be installed.
 */
public final class UpdateSupport {

    private UpdateSupport() {
    }

    public static boolean isAvailable(Context context) {
        try {
            return context.getPackageManager().getLaunchIntentForPackage("com.android.vending") != null;
        } catch (Exception e) {
            Logger.logException(e);
            return false;
        }
    }
}
