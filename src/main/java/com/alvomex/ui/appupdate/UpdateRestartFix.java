package com.alvomex.ui.appupdate;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.BadParcelableException;
import android.os.Build;

import com.alvomex.ui.LauncherActivity;

import unnamed.AppUpdateViewModel;
import unnamed.TaskCompat;
import unnamed.nd;
import unnamed.ng;
import unnamed.np;
import unnamed.nq;
import unnamed.nw;
import unnamed.s;

public class UpdateRestartFix implements ng
{

	private static final String TAG = UpdateRestartFix.class.getSimpleName();
	private final String tag;
	private s activity;
	/**
	 * Counts launcher instances created with restarted false. It drops only when a launcher is
	 * destroyed while finishing, so configuration-change destroys keep their count.
	 */
	private static int activeCount;
	private AppUpdateViewModel viewModel;
	private boolean restarted;

	private UpdateRestartFix(s activity, boolean restarted)
	{
		this.tag = TAG + '@' + Integer.toHexString(this.hashCode());
		this.activity = activity;
		this.restarted = restarted;
		// Other activities get no registration and no view model.
		if (this.activity instanceof LauncherActivity)
		{
			if (!restarted)
			{
				++activeCount;
			}

			this.activity.b_4.a(this);
			this.viewModel = new nw(this.activity).a(AppUpdateViewModel.class);
		}

	}

	/**
	 * Finishes the launcher task when it was opened from the Play Store while another launcher
	 * instance exists, the process is already started, or an install is in the given state.
	 */
	public static boolean finishIfRestarted(s activity, boolean restarted)
	{
		if (!TaskCompat.removeTaskSupported)
		{
			return false;
		}

		UpdateRestartFix updateRestartFix = new UpdateRestartFix(activity, restarted);

		if (updateRestartFix.viewModel.updatesEnabled)
		{
			AppUpdateViewModel viewModel = updateRestartFix.viewModel;
			boolean installing = viewModel.updateManager != null && viewModel.updateManager.installStatus == 5;

			// True when nq's lifecycle state is at least STARTED.
			boolean resumed = nq.b().a().a().compareTo(nd.b.STARTED) >= 0;

			if (!updateRestartFix.restarted && (activeCount > 1 || resumed || installing))
			{
				// The referrer host is the Play Store package when opened from there
				Uri referrer = getReferrerUri(updateRestartFix.activity);
				boolean fromPlayStore = "com.android.vending".equals(referrer != null ? referrer.getHost() : null);

				// On API 21 the task is finished whatever the referrer is.
				if (fromPlayStore || Build.VERSION.SDK_INT == 21)
				{
					if (TaskCompat.removeTaskSupported)
					{
						updateRestartFix.activity.finishAndRemoveTask();
					} else
					{
						updateRestartFix.activity.finishAffinity();
					}

					// True tells the caller the activity is already finishing.
					return true;
				}
			}
		}

		return false;
	}

	@np(a = nd.a.ON_DESTROY)
	public void onDestroy()
	{
		this.activity.b_4.b(this);
		if (this.activity.isFinishing())
		{
			--activeCount;
		}

	}

	private static Uri getReferrerUri(Activity activity)
	{
		Uri referrerUri;
		// getReferrer exists from API 22. Older releases read EXTRA_REFERRER from API 17, then
		// REFERRER_NAME parsed as a URI.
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
