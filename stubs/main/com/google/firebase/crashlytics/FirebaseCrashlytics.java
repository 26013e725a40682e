package com.google.firebase.crashlytics;

import android.util.Log;

/**
 * Stand-in for Firebase Crashlytics (not served by any registry here): non-fatal reports, log
 * lines and custom keys go to Logcat under the tag "FirebaseCrashlytics"; nothing is uploaded.
 */
public class FirebaseCrashlytics
{
	public static final String TAG = "FirebaseCrashlytics";
	private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

	public static FirebaseCrashlytics getInstance()
	{
		return INSTANCE;
	}

	public void recordException(Throwable throwable)
	{
		Log.w(TAG, "Non-fatal exception recorded", throwable);
	}

	public void log(String message)
	{
		// Real Crashlytics keeps this line for the next report instead of printing it.
		Log.i(TAG, message);
	}

	public void setCustomKey(String key, String value)
	{
		Log.i(TAG, "key " + key + " = " + value);
	}
}
