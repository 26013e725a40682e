/*
 * Static helpers over androidx.preference's default SharedPreferences: reading them, naming their
 * file and seeding them from the settings XML.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.alvomex.R;

/**
 * The app's default preferences: the file that androidx.preference's PreferenceManager uses.
 */
public final class AppPreferenceManager {

    private AppPreferenceManager() {
    }

    public static SharedPreferences getSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getDefaultSharedPreferencesName(Context context) {
        // Builds the same name the default preferences file uses, the package name followed by
        // "_preferences".
        return context.getPackageName() + "_preferences";
    }

    /** Writes the defaults of the settings screen into the preferences, once. */
    public static void setDefaultValues(Context context) {
        // The false argument applies the XML defaults only if they were never applied before, so
        // values the user changed are kept.
        PreferenceManager.setDefaultValues(context, R.xml.preferences, false);
    }
}
