/*
 * Gates the app's start-up, then picks the next activity. onCreate checks in turn for an emulator,
 * for native libraries that are not loaded, and for an ARM CPU that fails the feature check; on
 * any failure it shows a toast, removes the task and schedules an exit 10000 ms later. It then
 * clears the settings when the stored version code or ROM fingerprint differs, and forwards
 * straight to startNextActivity while key_run_autoconfig is true. Otherwise it wires up update
 * handling through UpdateRestartFix, UpdateViewModel and UpdateHelper, which onActivityResult
 * later uses. focusRunnable is posted two seconds after the window gains focus.
 */
package com.alvomex.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.viewmodel.CreationExtras;

import com.alvomex.GarudaApplication;
import com.alvomex.R;
import com.alvomex.ui.appupdate.UpdateHelper;
import com.alvomex.ui.appupdate.UpdateRestartFix;
import com.alvomex.ui.main.MainActivity;
import com.alvomex.utils.CpuFeatures;

import app.core.AppPreferenceManager;
import app.core.DelayedStartRunnable;
import app.core.NativeLibLoader;
import app.core.ProcessLifecycleTracker;
import app.core.UpdateRepository;
import app.core.UpdateViewModel;

/**
 * Entry activity: checks that the device and the native libraries are usable, resets the settings after an
 * app update or a ROM change and starts the next activity.
 */
public class LauncherActivity extends AppCompatActivity
{
	public static final int defaultFlag = 0;
	/**
	 * Stays null when onCreate returns early, so onActivityResult checks it before use.
	 */
	public UpdateHelper launchDelegate;
	/**
	 * Built in the constructor around this activity; onWindowFocusChanged posts it to, and removes
	 * it from, its handler.
	 */
	public final DelayedStartRunnable focusRunnable;
	
	public LauncherActivity()
	{
		Integer.toHexString(hashCode());
		focusRunnable = new DelayedStartRunnable(this);
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		if(GarudaApplication.isEmulator())
		{
			Toast.makeText(getApplicationContext(), R.string.err_emulator_not_supported, Toast.LENGTH_LONG).show();
			finishAndRemoveTask();
			GarudaApplication.scheduleExit(10000);
			// Each gate returns so that no later step runs on an activity whose task is already
			// being removed.
			return;
		}
		
		boolean libsLoaded;
		// The flag is read while holding the NativeLibLoader class monitor, so the read is ordered
		// with any writer that holds the same lock.
		synchronized(NativeLibLoader.class)
		{
			libsLoaded = NativeLibLoader.loaded;
		}
		
		if(!libsLoaded)
		{
			Toast.makeText(getApplicationContext(), R.string.err_failed_load_native_libs, Toast.LENGTH_LONG).show();
			finishAndRemoveTask();
			GarudaApplication.scheduleExit(10000);
			return;
		}
		
		// CPU family 1 (ARM) must also pass the feature check
		if(CpuFeatures.getCpuFamily() == 1 && !CpuFeatures.isArmCpuSupported())
		{
			Toast.makeText(getApplicationContext(), R.string.err_device_not_supported, Toast.LENGTH_LONG).show();
			finishAndRemoveTask();
			GarudaApplication.scheduleExit(10000);
			return;
		}
		
		// Both defaults equal the current values, so a first run with no stored keys counts as
		// unchanged; a stored 2401400 would mismatch and clear everything.
		int oldVersion = getSharedPreferences(AppPreferenceManager.getDefaultSharedPreferencesName(this), MODE_PRIVATE).getInt("key_ver_code", 2401516);
		String savedRomId = getSharedPreferences(AppPreferenceManager.getDefaultSharedPreferencesName(this), MODE_PRIVATE).getString("key_rom_fingerprint", Build.FINGERPRINT);
		
		if(oldVersion != 2401516 || !Build.FINGERPRINT.equals(savedRomId))
		{
			// reset all settings after an app update or a ROM change
			getSharedPreferences(AppPreferenceManager.getDefaultSharedPreferencesName(this), MODE_PRIVATE).edit().clear().apply();
			getSharedPreferences(AppPreferenceManager.getDefaultSharedPreferencesName(this), MODE_PRIVATE);
		}
		
		// After a clear the key is gone and the default true applies, so a reset always routes
		// through startNextActivity to SplashActivity.
		boolean runAutoConfig = getSharedPreferences(AppPreferenceManager.getDefaultSharedPreferencesName(this), MODE_PRIVATE).getBoolean("key_run_autoconfig", true);
		
		if(runAutoConfig)
		{
			startNextActivity();
			return;
		}
		
		// True when the activity is recreated from saved state; only a fresh creation increments
		// activeCount.
		boolean savedState = savedInstanceState != null;
		
		{
			UpdateRestartFix updateManager = new UpdateRestartFix();
			Integer.toHexString(updateManager.hashCode());
			updateManager.activity = this;
			if(!savedState)
			{
				UpdateRestartFix.activeCount++;
			}
			
			getLifecycle().addObserver(updateManager);
			
			ViewModelStore store = getViewModelStore();
			ViewModelProvider.Factory factory = getDefaultViewModelProviderFactory();
			CreationExtras extras = getDefaultViewModelCreationExtras();
			// Uses the same key that ViewModelProvider.get(Class) builds, so this is the shared
			// default UpdateViewModel instance for this activity.
			ViewModelProvider provider = new ViewModelProvider(store, factory, extras);
			Class<UpdateViewModel> modelClass = UpdateViewModel.class;
			String modelName = modelClass.getCanonicalName();
			if(modelName == null)
			{
				throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
			}
			UpdateViewModel updateViewModel = provider.get("androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(modelName), modelClass);
			
			if(updateViewModel.hasPlayStore)
			{
				UpdateRepository repository = updateViewModel.updateRepository;
				// True only when a repository exists and its status equals 5.
				boolean updateAvailable = repository != null && repository.status == 5;
				
				boolean isSecondRelaunch = UpdateRestartFix.activeCount > 1;
				
				// Checked only on a fresh creation: the referrer test runs if activeCount exceeds
				// 1, if the process lifecycle is at least STARTED, or if updateAvailable is true.
				if(!savedState && (isSecondRelaunch || Boolean.TRUE.equals(ProcessLifecycleTracker.instance.registry.getCurrentState().compareTo(Lifecycle.State.STARTED) >= 0 ? Boolean.TRUE : Boolean.FALSE) || updateAvailable))
				{
					Uri caller = getReferrer();
					String authority = caller != null ? caller.getHost() : null;
					if("com.android.vending".equals(authority))
					{
						// launched again from the Play Store: close this task
						finishAndRemoveTask();
						return;
					}
				}
			}
		}
		
		// Reached only after every gate and the Play Store check have passed.
		launchDelegate = new UpdateHelper(this);
	}
	
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		UpdateHelper controller = launchDelegate;
		if(controller != null)
		{
			switch(requestCode)
			{
				case 1001:
				case 1002:
					UpdateRepository repository = controller.viewModel.updateRepository;
					// Request codes 1001 and 1002 are passed to the repository; with no
					// repository, updateHandled becomes false.
					controller.updateHandled = repository != null && repository.handleActivityResult(requestCode, resultCode);
					break;
				default:
					break;
			}
		}
	}
	
	@Override
	public final void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		DelayedStartRunnable runnable = focusRunnable;
		LauncherActivity delegate = runnable.activity;
		Handler handler = runnable.handler;
		
		delegate.getLifecycle().getCurrentState().compareTo(Lifecycle.State.STARTED);
		// Removing before posting keeps repeated focus gains from stacking runs; if focus is lost
		// at 1.5 s, the removal in the else branch means the runnable never fires.
		if(hasFocus && !delegate.isFinishing())
		{
			handler.removeCallbacks(runnable);
			// run after two seconds of focus
			handler.postDelayed(runnable, 2000);
		}
		else
		{
			handler.removeCallbacks(runnable);
		}
	}
	
	public final void startNextActivity()
	{
		Class<?> nextActivity;
		
		// Read again here, so the target is SplashActivity whenever autoconfig is still pending,
		// including right after a reset.
		if(getSharedPreferences(AppPreferenceManager.getDefaultSharedPreferencesName(this), MODE_PRIVATE).getBoolean("key_run_autoconfig", true))
		{
			nextActivity = SplashActivity.class;
		}
		else
		{
			nextActivity = MainActivity.class;
		}
		
		Intent i = new Intent(this, nextActivity);
		
		// The next activity starts as the root of a fresh task, and the launcher is cleared from
		// the back stack.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		
		if(Build.VERSION.SDK_INT < 34)
		{
			//disable animation below api 34
			i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		}
		
		i.putExtra("caller", LauncherActivity.class.getName());
		
		startActivity(i);
		
		finish();
		// Zero animations suppress the exit transition of the finishing launcher.
		overridePendingTransition(0, 0);
	}
}
