/*
 * onCreate stores the instance in a static field that getInstance and getAppContext read. Those
 * calls work anywhere in the process, but only after onCreate has run. scheduleExit posts
 * terminate to the main looper, and terminate kills the process itself.
 */
package com.alvomex;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import app.core.ProcessLifecycleTracker;
import app.core.ViewAction;

/**
 * The application: holds the app context for the code that has no other, tells emulators apart
 * from devices, and ends the process when a screen refuses to run.
 */
public class GarudaApplication extends Application
{
	private static GarudaApplication instance;

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Set before anything else in onCreate, so code started below can already call
		// getAppContext.
		instance = this;
		ProcessLifecycleTracker.init(this);
		// creates the app's external files folders off the main thread
		new Thread(new ViewAction(5, this)).start();
	}

	public static GarudaApplication getInstance()
	{
		return instance;
	}

	public static Context getAppContext()
	{
		// Throws NullPointerException if called before onCreate has stored the instance.
		return instance.getApplicationContext();
	}

	/**
	 * True when the Build values are those of an emulator image rather than of a device.
	 */
	public static boolean isEmulator()
	{
		// Any single marker is enough; BRAND and DEVICE count only when both start with "generic".
		return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown")
				|| Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator")
				|| Build.MODEL.contains("Android SDK built for") || Build.MANUFACTURER.contains("Genymotion")
				|| (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
				|| Build.PRODUCT.contains("sdk_gphone") || "google_sdk".equals(Build.PRODUCT)
				|| "goldfish".equals(Build.HARDWARE) || "ranchu".equals(Build.HARDWARE);
	}

	/**
	 * Ends the process after the given delay, so that a refusal's toast can still be read.
	 */
	public static void scheduleExit(long delayMs)
	{
		// Posted to the main looper, so the exit runs on the main thread once the delay has
		// passed. For example, scheduleExit(2000) ends the process about 2 s later.
		new Handler(Looper.getMainLooper()).postDelayed(() -> terminate(0), delayMs);
	}

	public static void terminate(int status)
	{
		Process.killProcess(Process.myPid());
		// Reached only if killProcess has not already ended the process.
		System.exit(status);
	}
}
