/*
 * Reads strings from the "com.google.android.gms.signin" preferences file, one lookup at a time
 * under the instance's own lock.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.locks.ReentrantLock;

public final class SignInPreferenceStore {
    public static SignInPreferenceStore instance;


    public static final ReentrantLock instanceLock = new ReentrantLock();
    public final ReentrantLock lock = new ReentrantLock();
    public final SharedPreferences preferences;

    public SignInPreferenceStore(Context context) {
        // Mode 0 is Context.MODE_PRIVATE.
        preferences = context.getSharedPreferences("com.google.android.gms.signin", 0);
    }

    /**
     * Returns null when the key is absent.
     */
    public final String getString(String key) {
        lock.lock();
        try {
            return preferences.getString(key, null);
        } finally {
            lock.unlock();
        }
    }

}
