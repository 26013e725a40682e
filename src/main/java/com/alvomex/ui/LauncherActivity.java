package com.alvomex.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.alvomex.GarudaApplication;
import com.alvomex.R;
import com.alvomex.ui.main.MainActivity;
import com.alvomex.utils.CpuFeatures;

import app.core.DelayedStartRunnable;
import app.core.LaunchController;
import app.core.NativeLibLoader;
import app.core.UpdateManager;
import app.core.UpdateManagerObserver;
import app.core.UpdateRepository;
import app.core.UpdateViewModel;
import app.core.cu0;
import app.core.dl;
import app.core.gf;
import app.core.gi;
import app.core.gm0;
import app.core.gw1;
import app.core.hw1;
import app.core.k01;
import app.core.k61;
import app.core.o11;

/**
 * Entry activity: checks that the device and the native libraries are usable, resets the settings after an
 * app update or a ROM change and starts the next activity.
 */
public class LauncherActivity extends gf
{
	/**
	 * Unused within this class; onCreate and startNextActivity add their own intent flags.
	 */
	public static final int defaultFlag = 0;
	public LaunchController launchDelegate;
	public final DelayedStartRunnable focusRunnable;
	
	public LauncherActivity()
	{
		Integer.toHexString(hashCode());
		// Created once per activity; onWindowFocusChanged posts and cancels this same instance, so
		// at most one run is pending.
		focusRunnable = new DelayedStartRunnable(this);
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Each refusal below follows the same pattern: toast, finish the task, schedule the exit,
		// then return before launchDelegate is set.
		if(GarudaApplication.isEmulator())
		{
			Toast.makeText(getApplicationContext(), R.string.err_emulator_not_supported, Toast.LENGTH_LONG).show();
			finishAndRemoveTask();
			GarudaApplication.scheduleExit(10000);
			return;
		}
		
		boolean libsLoaded;
		// The flag is read once under the NativeLibLoader class monitor, and the local copy is
		// used after that.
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
		
		// Both defaults equal the current values, so a missing key (first run or cleared prefs)
		// does not trigger the reset on its own.
		int oldVersion = getSharedPreferences(k01.b(this), MODE_PRIVATE).getInt("key_ver_code", 2401516);
		String savedRomId = getSharedPreferences(k01.b(this), MODE_PRIVATE).getString("key_rom_fingerprint", Build.FINGERPRINT);
		
		if(oldVersion != 2401516 || !Build.FINGERPRINT.equals(savedRomId))
		{
			// reset all settings after an app update or a ROM change
			getSharedPreferences(k01.b(this), MODE_PRIVATE).edit().clear().apply();
			getSharedPreferences(k01.b(this), MODE_PRIVATE);
		}
		
		// After a reset the key is gone and this defaults to true, so autoconfig runs again.
		boolean runAutoConfig = getSharedPreferences(k01.b(this), MODE_PRIVATE).getBoolean("key_run_autoconfig", true);
		
		if(runAutoConfig)
		{
			// startNextActivity reads the same flag and opens SplashActivity; launchDelegate stays
			// null on this path.
			startNextActivity();
			return;
		}
		
		// Non-null only when the activity is being recreated, so launchCount counts fresh
		// creations only.
		boolean savedState = savedInstanceState != null;
		
		{
			UpdateManager updateManager = new UpdateManager();
			Integer.toHexString(updateManager.hashCode());
			updateManager.activity = this;
			if(!savedState)
			{
				UpdateManager.launchCount++;
			}
			
			k.a(new UpdateManagerObserver(1, updateManager));
			
			hw1 store = h();
			gw1 factory = d();
			cu0 extras = e();
			gi provider = new gi(store, factory, extras);
			dl modelClass = k61.a(UpdateViewModel.class);
			String modelName = modelClass.b();
			// Local and anonymous classes have no canonical name, so they cannot form the key
			// below.
			if(modelName == null)
			{
				throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
			}
			// This uses the same key format as ViewModelProvider's default key, so a recreated
			// activity gets the existing view model back.
			UpdateViewModel updateViewModel = (UpdateViewModel) provider.q(modelClass, "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(modelName));
			
			if(updateViewModel.hasPlayStore)
			{
				UpdateRepository repository = updateViewModel.updateRepository;
				// The repository may be null; status 5 is treated as an update being available.
				boolean updateAvailable = repository != null && repository.status == 5;
				
				boolean isSecondRelaunch = UpdateManager.launchCount > 1;
				
				// Checked only on a fresh create: a later launch in this process, a lifecycle
				// state of at least STARTED, or an available update.
				if(!savedState && (isSecondRelaunch || Boolean.TRUE.equals(o11.s.p.c.compareTo(gm0.STARTED) >= 0 ? Boolean.TRUE : Boolean.FALSE) || updateAvailable))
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
		
		// Built only when none of the early returns above was taken; onActivityResult checks for
		// null.
		launchDelegate = new LaunchController(this, this);
	}
	
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		LaunchController controller = launchDelegate;
		if(controller != null)
		{
			switch(requestCode)
			{
				// Only these two request codes go to the update repository; any other result is
				// ignored.
				case 1001:
				case 1002:
					UpdateRepository repository = controller.updateViewModel.updateRepository;
					controller.updateResultHandled = repository != null && repository.handleActivityResult(requestCode, resultCode);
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
		
		delegate.k.c.compareTo(gm0.STARTED);
		if(hasFocus && !delegate.isFinishing())
		{
			// Removing first means repeated focus gains restart the delay instead of queueing
			// several runs.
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
		
		if(getSharedPreferences(k01.b(this), MODE_PRIVATE).getBoolean("key_run_autoconfig", true))
		{
			nextActivity = SplashActivity.class;
		}
		else
		{
			nextActivity = MainActivity.class;
		}
		
		Intent i = new Intent(this, nextActivity);
		
		// Clears the launcher's task so Back from the next screen does not return here.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		
		if(Build.VERSION.SDK_INT < 34)
		{
			//disable animation below api 34
			i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		}
		
		i.putExtra("caller", LauncherActivity.class.getName());
		
		startActivity(i);
		
		finish();
		// Called after finish so no transition plays when the launcher closes.
		overridePendingTransition(0, 0);
	}
}
