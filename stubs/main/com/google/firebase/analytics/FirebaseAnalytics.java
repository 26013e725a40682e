package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for Firebase Analytics (not served by any registry here): each event with its
 * parameters goes to Logcat under the tag "FirebaseAnalytics"; nothing is uploaded.
 */
public class FirebaseAnalytics
{
	public static final String TAG = "FirebaseAnalytics";
	private static FirebaseAnalytics instance;

	public static synchronized FirebaseAnalytics getInstance(Context context)
	{
		if(instance == null)
		{
			instance = new FirebaseAnalytics();
		}
		return instance;
	}

	/**
	 * Any event name is logged here; the real SDK rejects reserved or overlong names.
	 */
	public void logEvent(String name, Bundle params)
	{
		Log.i(TAG, "event " + name + " " + params);
	}

	public void setUserProperty(String name, String value)
	{
		Log.i(TAG, "user property " + name + " = " + value);
	}
}
