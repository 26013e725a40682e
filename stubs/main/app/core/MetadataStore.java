package app.core;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for Firebase Crashlytics' metadata store (the SDK is not served here): the user id and
 * custom keys of a session go to Logcat under "FirebaseCrashlytics" instead of report files.
 */
public final class MetadataStore {
    public static final String TAG = "FirebaseCrashlytics";

    public void writeUserId(String sessionId, String userId) {
        Log.i(TAG, "session " + sessionId + " user id " + userId);
    }

    public void writeKeys(String sessionId, Map keys, boolean internal) {
        Log.i(TAG, "session " + sessionId + (internal ? " internal keys " : " keys ") + keys);
    }
}
