package com.google.firebase.remoteconfig;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Remote Config (not served by any registry here). There is no backend to
 * fetch from, so fetchAndActivate activates nothing and every value comes from the defaults the
 * app sets (setDefaultsAsync); a key without a default reads as "" as in the real SDK.
 */
public class FirebaseRemoteConfig
{
	public static final String TAG = "FirebaseRemoteConfig";
	public static final String DEFAULT_VALUE_FOR_STRING = "";
	private static FirebaseRemoteConfig instance;
	private final Map<String, Object> defaults = new HashMap<>();

	public static synchronized FirebaseRemoteConfig getInstance()
	{
		// No initialized FirebaseApp is needed here, while the real getInstance throws
		// IllegalStateException without one.
		if(instance == null)
		{
			instance = new FirebaseRemoteConfig();
		}
		return instance;
	}

	public synchronized Task<Void> setDefaultsAsync(Map<String, Object> defaultsMap)
	{
		defaults.clear();
		defaults.putAll(defaultsMap);
		return Tasks.forResult(null);
	}

	/**
	 * No backend: nothing new is activated, the task answers false as the SDK does when the
	 * active config did not change.
	 */
	public Task<Boolean> fetchAndActivate()
	{
		Log.i(TAG, "fetchAndActivate: no remote config backend, using the defaults");
		return Tasks.forResult(Boolean.FALSE);
	}

	public synchronized String getString(String key)
	{
		Object defaultValue = defaults.get(key);
		return defaultValue != null ? String.valueOf(defaultValue) : DEFAULT_VALUE_FOR_STRING;
	}
}
