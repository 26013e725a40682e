/*
 * Static access to one private SharedPreferences file. UpdatePolicy writes the offer time through
 * getPreferences, and setAvailableVersionCode stores the version code.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.alvomex.GarudaApplication;

/**
 * The app-update bookkeeping: the newest version code offered by remote config and the time the
 * last update offer was made ("update_time").
 */
public final class UpdatePreferences {

    private UpdatePreferences() {
    }

    public static SharedPreferences getPreferences() {
        // Looked up on each call through the application context. It needs the application's
        // onCreate to have stored the instance, but no activity.
        return GarudaApplication.getAppContext().getSharedPreferences("app_update", Context.MODE_PRIVATE);
    }

    public static void setAvailableVersionCode(int versionCode) {
        getPreferences().edit().putInt("available_version_code", versionCode).apply();
    }
}
