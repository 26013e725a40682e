/*
 * Decides, when a LauncherActivity starts, whether it should close its task because the app is
 * already running, already has a launcher instance, or has an install in progress.
 * finishIfRestarted builds an instance that counts live launcher instances in the static
 * activeCount and registers for ON_DESTROY, where the count is lowered when the activity finishes.
 * The check needs task removal support from TaskCompat and a Play Store in the view model. It then
 * closes the task only when the referrer host is the Play Store package or the API level is 21.
 */
package com.alvomex.ui.appupdate;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.BadParcelableException;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ViewModelProvider;

import com.alvomex.ui.LauncherActivity;

import app.core.ProcessLifecycleTracker;
import app.core.TaskCompat;
import app.core.UpdateViewModel;

public class UpdateRestartFix implements LifecycleObserver
{

	private static final String TAG = UpdateRestartFix.class.getSimpleName();
	private final String tag;
	public AppCompatActivity activity;
	/**
	 * Shared by all instances. It is raised only for non-restarted LauncherActivity instances and
	 * lowered in onDestroy only when the activity is finishing, so a configuration-change destroy
	 * keeps the count.
	 */
	public static int activeCount;
	private UpdateViewModel viewModel;
	private boolean restarted;

	/**
	 * An instance that the caller sets up itself (activity, count, lifecycle registration), as
	 * LauncherActivity does.
	 */
	public UpdateRestartFix()
	{
		this.tag = TAG + '@' + Integer.toHexString(this.hashCode());
	}
	
	/**
	 * For an activity that is not a LauncherActivity, viewModel stays null, which makes
	 * finishIfRestarted return false.
	 */
	private UpdateRestartFix(AppCompatActivity activity, boolean restarted)
	{
		this.tag = TAG + '@' + Integer.toHexString(this.hashCode());
		this.activity = activity;
		this.restarted = restarted;
		if (this.activity instanceof LauncherActivity)
		{
			if (!restarted)
			{
				++activeCount;
			}

			this.activity.getLifecycle().addObserver(this);
			this.viewModel = new ViewModelProvider(this.activity).get(UpdateViewModel.class);
		}

	}

	/**
	 * Finishes the launcher task when it was opened from the Play Store while another launcher
	 * instance exists, the process is already started, or an install is in the given state.
	 */
	public static boolean finishIfRestarted(AppCompatActivity activity, boolean restarted)
	{
		if (!TaskCompat.removeTaskSupported)
		{
			return false;
		}

		UpdateRestartFix updateRestartFix = new UpdateRestartFix(activity, restarted);

		if (updateRestartFix.viewModel != null && updateRestartFix.viewModel.hasPlayStore)
		{
			UpdateViewModel viewModel = updateRestartFix.viewModel;
			boolean installing = viewModel.updateRepository != null && viewModel.updateRepository.status == 5;

			// True when the process lifecycle state is at least STARTED.
			boolean resumed = ProcessLifecycleTracker.instance.registry.getCurrentState().compareTo(Lifecycle.State.STARTED) >= 0;

			// For example, a second launcher instance makes activeCount 2, so the check goes on
			// even with the process in the background and no install running.
			if (!updateRestartFix.restarted && (activeCount > 1 || resumed || installing))
			{
				// The referrer host is the Play Store package when opened from there
				Uri referrer = getReferrerUri(updateRestartFix.activity);
				boolean fromPlayStore = "com.android.vending".equals(referrer != null ? referrer.getHost() : null);

				if (fromPlayStore || Build.VERSION.SDK_INT == 21)
				{
					if (TaskCompat.removeTaskSupported)
					{
						updateRestartFix.activity.finishAndRemoveTask();
					} else
					{
						updateRestartFix.activity.finishAffinity();
					}

					// A true result tells the caller the activity is closing.
					return true;
				}
			}
		}

		return false;
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
	public void onDestroy()
	{
		this.activity.getLifecycle().removeObserver(this);
		if (this.activity.isFinishing())
		{
			--activeCount;
		}

	}

	/**
	 * From API 22 uses Activity.getReferrer. Below that, it reads the referrer extras, preferring
	 * the Uri extra and falling back to parsing the name extra. It returns null when neither is
	 * present or the extras cannot be unparcelled.
	 */
	private static Uri getReferrerUri(Activity activity)
	{
		Uri referrerUri;
		if (Build.VERSION.SDK_INT >= 22)
		{
			referrerUri = activity.getReferrer();
		} else
		{
			try
			{
				Intent intent = activity.getIntent();
				referrerUri = null;
				if (Build.VERSION.SDK_INT >= 17)
				{
					referrerUri = (Uri) intent.getParcelableExtra("android.intent.extra.REFERRER");
				}

				if (referrerUri != null)
				{
					return referrerUri;
				}

				String referrerName = intent.getStringExtra("android.intent.extra.REFERRER_NAME");
				if (referrerName != null)
				{
					referrerUri = Uri.parse(referrerName);
					return referrerUri;
				}
			} catch (BadParcelableException e)
			{
				e.printStackTrace();
			}

			referrerUri = null;
		}

		return referrerUri;
	}

	static
	{
		activeCount = 0;
	}
}
