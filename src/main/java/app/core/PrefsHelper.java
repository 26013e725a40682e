/*
 * A static accessor for one recorder preference; it returns false when the key was never stored.
 */
package app.core;

import android.content.SharedPreferences;

/** Reads recorder choices from the app preferences. */
public final class PrefsHelper {
    private PrefsHelper() {
    }

    /** True when recording takes its sound from the audio track instead of the microphone. */
    public static boolean isAudioTrackEnabled(SharedPreferences prefs) {
        return prefs.getBoolean("key_use_audio_track", false);
    }
}
