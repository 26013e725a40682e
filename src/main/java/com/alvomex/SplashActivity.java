/*
 * Shows a GL splash view and decides at startup whether the first-run autoconfig must run. When
 * the stored preferences version equals the app version, it starts the main activity at once.
 * Otherwise it prepares autoconfig, checks for a camera and loads default preferences while the GL
 * view stays on screen. The static saveConfigAndLaunch writes the detected settings to shared
 * preferences and then starts the main activity. onResume limits how often the splash may come
 * back, and onStart shows a blocking dialog when no camera was found.
 */
package com.alvomex;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.util.hgjll.fdnj;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class SplashActivity extends Activity {
	final String tag = SplashActivity.class.getSimpleName();
	private SplashGlView glView = null;
	/**
	 * Counts resumes of this activity; onResume finishes the activity once the count reaches
	 * maxRetries.
	 */
	private int retryCount = 0;
	private final int maxRetries = 10;
	/**
	 * True only when onCreate took the autoconfig branch.
	 */
	boolean configuring;
	/**
	 * Set by both launch paths just before the main activity is started.
	 */
	boolean mainLaunched = false;
	private AlertDialog cameraDialog;
	/**
	 * Set only in the autoconfig branch of onCreate; onStart reads it to decide whether to show
	 * the no-camera dialog.
	 */
	boolean cameraAvailable = false;

	final String cameraErrorMessage = "Cannot start: no camera(s) found on this device.";
	final String noCameraTitle = "No camera found";
	final String glConfigMessage = "GL config is still in progress...";

	public SplashActivity() {
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	final void launchMainActivity() {
		mainLaunched = true;
		Intent intent = new Intent(this, main_ui_activity.class);

		// FLAG_ACTIVITY_CLEAR_TASK exists from API 11, but the test is strictly greater, so it is
		// added only above Honeycomb; with NEW_TASK it makes the main activity start a fresh task
		// in place of the splash task.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK); // since
																// API
																// 11
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Extra tells the main activity that it was started from the splash.
		intent.putExtra("com.alvomex.splash", true);
		startActivity(intent);

		// Finishing removes the splash, so back from the main activity does not return here.
		finish();
	}

	/**
	 * Saves the basic configuration found by the autoconfig to the shared
	 * preferences, then starts the main activity.
	 */
	static void saveConfigAndLaunch(SplashActivity activity) {
		// The autoconfig flags are switched before anything is written, so they already mark
		// configuration as done even if the save below throws.
		activity.mainLaunched = true;
		AppConfig.needsAutoconfig = false;
		AppConfig.configDone = true;
		// Front camera is used only when there is no back camera
		boolean frontCameraOnly = CameraHelper.hasFrontCamera() & !CameraHelper.hasBackCamera();
		// The front camera id is used only when the device has a front camera and no back camera;
		// a device with both gets the back camera id.
		int cameraId = frontCameraOnly ? CameraHelper.getFrontCameraId() : CameraHelper.getBackCameraId();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		try {
			// commit() writes synchronously; the two rgb565 support keys are always stored as
			// complements of the same flag. Any failure becomes a RuntimeException, so the main
			// activity is not launched.
			prefs.edit().putBoolean("key_run_autoconfig", false)
					.putString("key_config_ver", AppConfig.getAppVersion(activity))
					.putInt("key_ver_code", AppConfig.getVersionCode(activity))
					.putBoolean("key_nosup_rgb565_fmt", AppConfig.noRgb565Support)
					.putBoolean("key_sup_rgb565_fmt", !AppConfig.noRgb565Support)
					.putBoolean("key_use_rgb565_fmt", AppConfig.useRgb565)
					.putBoolean("key_cam_front", frontCameraOnly)
					.putInt("key_cam_id", cameraId)
					.commit();
		} catch (Exception e) {
			throw new RuntimeException("Failed to save basic config to shared preferences: " + e.getMessage());
		}
		// Runs after the commit, so it sees preferences that already hold the new values.
		AppConfig.applySavedConfig(activity);
		// Analytics is sent only when RGB565 is supported and carries brand and model; any
		// Throwable is only printed, so logging can never stop the launch.
		try {
			if (!AppConfig.noRgb565Support) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("Support_565", Build.BRAND + " " + Build.MODEL);
				FlurryAgent.logEvent("PhoneStatistics", params);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		activity.launchMainActivity();
	}

	/**
	 * Empty on purpose, so the back key does nothing while the splash is shown.
	 */
	@Override
	public void onBackPressed() {
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		fdnj.l(this);
		super.onCreate(savedInstanceState);
		try {
			// Landscape, fullscreen and the screen and lock flags are set before setContentView,
			// because requestWindowFeature must be called before content is added.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

			glView = new SplashGlView(this, this);

			setContentView(glView);

			// Decide if we are supposed to do the autoconfig or not:
			final String prefsVersion = AppConfig.getPrefsVersion(this);
			// Equal versions mean a previous run already stored its config; a null prefs version
			// just fails equals and leads to autoconfig.
			final String appVersion = AppConfig.getAppVersion(this);

			// Compare the app version number to the preferences version number:
			if (appVersion.equals(prefsVersion)) {
				// They're the same, so the app has already been configured:
				AppConfig.needsAutoconfig = false;
				configuring = false;

				launchMainActivity();
				return;
			} else {

				// Autoconfig state is prepared first, then the flags mark this run as configuring.
				AppConfig.prepareAutoconfig(this);

				AppConfig.needsAutoconfig = true;
				configuring = true;

				/**
				 * Continue with initial configuration:
				 */
				cameraAvailable = CameraHelper.hasAnyCamera();
				// Without a camera it returns with cameraAvailable still false, and onStart then
				// shows the dialog instead of a toast.
				if (!cameraAvailable) {
					Crashlytics.log(Log.ERROR, tag, cameraErrorMessage);
					/**
					 * No Toast here, onStart() pops up a dialog
					 */
					Log.e(tag, "onCreate(): Initial configuration failed, can't continue...");
					return;
				}

				// Sets the defaults from R.xml.preferences
				PreferenceManager.setDefaultValues(this, R.xml.preferences, true);
				// setDefaultValues uses readAgain true, so defaults from the XML are applied
				// before loadPreferences reads them.
				AppConfig.loadPreferences(this);

				// The main activity is not started here; saveConfigAndLaunch does that once the
				// configuration is saved.
				return;
			}

		} catch (Throwable e) {
			// Any setup failure is reported to Crashlytics and the activity stays on the splash
			// view.
			Crashlytics.logException(e);
			if (cameraDialog != null && cameraDialog.isShowing())
				cameraDialog.dismiss();
			return;
		}
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed before the window goes away, then the GL view is detached,
		// released and nulled so later callbacks skip it.
		if (cameraDialog != null && cameraDialog.isShowing())
			cameraDialog.dismiss();

		if (glView != null) {
			((ViewGroup) getWindow().getDecorView()).removeView(glView);
			glView.release();
			glView = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		if (glView != null)
			glView.onPause(); // pause gl
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first resume makes the count 1, so the tenth resume reaches maxRetries and ends the
		// activity with a toast.
		retryCount++;
		if (retryCount >= maxRetries) {
			Log.e(tag, "Exceeded max number of autoconfig retries, exiting.");

			Toast.makeText(getApplicationContext(), "Autoconfig failed: reached max number of retries.", Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		// glView is null after onDestroy or if creation failed in onCreate.
		if (glView != null) {
			glView.onResume();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The dialog cannot be cancelled; only its Close button, handled by DialogCloseListener,
		// dismisses it.
		if (!cameraAvailable) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(noCameraTitle);
			builder.setMessage(cameraErrorMessage);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setCancelable(false);
			builder.setPositiveButton("Close", new DialogCloseListener(this));
			cameraDialog = builder.create();
			cameraDialog.show();
		}
		// Opens an analytics session that onStop closes with onEndSession.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		FlurryAgent.onEndSession(this);
		// Dismissed on stop; onStart builds a new dialog if there is still no camera.
		if (cameraDialog != null && cameraDialog.isShowing())
			cameraDialog.dismiss();

		super.onStop();
	}
}
