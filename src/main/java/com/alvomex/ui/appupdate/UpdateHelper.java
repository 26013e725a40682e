package com.alvomex.ui.appupdate;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;

import com.alvomex.GarudaApplication;

import unnamed.AppUpdateViewModel;
import unnamed.Event;
import unnamed.ExitAction;
import unnamed.Resource;
import unnamed.SimpleActivityLifecycleCallbacks;
import unnamed.bpp;
import unnamed.buq;
import unnamed.nd;
import unnamed.ng;
import unnamed.np;
import unnamed.nw;
import unnamed.s;

/**
 * Starts an update check when the activity is created and acts on the result and on exit requests.
 */
public class UpdateHelper implements ng
{

	private static final String TAG = UpdateHelper.class.getSimpleName();
	private final String tag;
	private s activity;
	public AppUpdateViewModel viewModel;
	private boolean activityRecreated;
	public boolean started;
	private boolean updateHandled;
	/**
	 * Records whether the tracked activity was restored from saved state; onCreate and
	 * handleUpdateResult read the flag.
	 */
	private final Application.ActivityLifecycleCallbacks activityCallbacks = new SimpleActivityLifecycleCallbacks()
	{
		@Override
		public final void onActivityCreated(Activity activity, Bundle savedInstanceState)
		{
			if (activity == UpdateHelper.this.activity)
			{
				UpdateHelper.this.activityRecreated = savedInstanceState != null;
			}
		}
	};

	public UpdateHelper(s activity)
	{
		// The hash tells instances apart when several exist.
		this.tag = TAG + '@' + Integer.toHexString(this.hashCode());
		this.activityRecreated = false;
		this.started = false;
		this.updateHandled = false;
		this.activity = activity;
		GarudaApplication.getInstance().registerActivityLifecycleCallbacks(this.activityCallbacks);
		this.activity.b_4.a(this);
	}

	private void onCheckFinished(Event<Boolean> result)
	{
		if (result != null)
		{
			// An event's content is delivered only once
			Object content;
			if (result.handled)
			{
				content = null;
			} else
			{
				result.handled = true;
				content = result.content;
			}
			Boolean available = (Boolean) content;
			if (available != null)
			{
				available.booleanValue();
			}
		}

	}

	@np(a = nd.a.ON_CREATE)
	public void onCreate()
	{
		this.viewModel = new nw(this.activity).a(AppUpdateViewModel.class);
		if (!this.activity.isFinishing())
		{
			// Exit requests are observed even when updates are disabled.
			this.viewModel.exitAction.a(this.activity, (result) -> {
				this.handleExitRequest(result);
			});
			if (this.viewModel.updatesEnabled)
			{
				// A restored activity neither re-checks nor re-observes updateInfo, so a rotation
				// does not prompt again.
				if (!this.activityRecreated)
				{
					this.viewModel.updateInfo.a(this.activity, (result) -> {
						this.handleUpdateResult(result);
					});
					if (this.viewModel.updateManager != null)
					{
						this.viewModel.updateManager.checkForUpdate();
					}
				}

				this.viewModel.installRequest.a(this.activity, (result) -> {
					this.onCheckFinished(result);
				});
			} else
			{
				// With updates disabled nothing is checked; the view model is told to skip.
				this.viewModel.skipUpdate(this.activity);
			}

		}
	}

	@np(a = nd.a.ON_START)
	public void onStart()
	{
	}

	@np(a = nd.a.ON_STOP)
	public void onStop()
	{
		this.started = false;
	}

	@np(a = nd.a.ON_DESTROY)
	public void onDestroy()
	{
		this.activity.b_4.b(this);
		// The application holds registered callbacks for its lifetime; without this the helper and
		// its activity stay referenced.
		this.activity.getApplication().unregisterActivityLifecycleCallbacks(this.activityCallbacks);
	}

	private void handleExitRequest(Event<ExitAction> result)
	{
		if (result != null)
		{
			Object content;
			if (result.handled)
			{
				content = null;
			} else
			{
				result.handled = true;
				content = result.content;
			}
			ExitAction action = (ExitAction) content;
			if (action != null)
			{
				switch (action)
				{
					case TERMINATE:
						if (Build.VERSION.SDK_INT >= 21)
						{
							this.activity.finishAndRemoveTask();
						} else
						{
							this.activity.finishAffinity();
						}

						GarudaApplication.terminate(0);
						break;
					case FINISH_TASK:
						if (Build.VERSION.SDK_INT >= 21)
						{
							this.activity.finishAndRemoveTask();
						} else
						{
							this.activity.finishAffinity();
						}
						break;
					case FINISH:
						// FINISH closes only this activity, leaving the task; CONTINUE hands over
						// to onUpdateProceed.
						this.activity.finish();
						break;
					case CONTINUE:
						this.onUpdateProceed();
				}
			}
		}

	}

	private void handleUpdateResult(Event<Resource<bpp>> result)
	{
		// Null and already-handled events are dropped; DefaultUpdateReadyObserver may have
		// consumed this one first.
		if (result == null || result.handled)
		{
			return;
		}
		Object content;
		if (result.handled)
		{
			content = null;
		} else
		{
			result.handled = true;
			content = result.content;
		}
		Resource<bpp> resource = (Resource<bpp>) content;
		if (resource != null)
		{
			if (resource.status == Resource.Status.SUCCESS && resource.data != null)
			{
				AppUpdateViewModel viewModel = this.viewModel;
				boolean installing = viewModel.updateManager != null && viewModel.updateManager.installStatus == 5;

				// No second start when one was already handled, the activity is finishing, started
				// is set, or a restored activity sees installStatus 5.
				if (this.updateHandled || this.activity.isFinishing() || this.started || (this.activityRecreated && installing))
				{
					return;
				}

				bpp data = (bpp) resource.data;
				boolean handled = viewModel.updateManager != null && viewModel.updateManager.startUpdate(data, this.activity);

				// When startUpdate declines or no manager exists, the flow continues as if no
				// update were needed.
				this.updateHandled = handled;
				if (!handled)
				{
					this.onUpdateProceed();
				}
			} else if (resource.status == Resource.Status.ERROR)
			{
				// Cleared on error so a later success can start an update again.
				this.updateHandled = false;
				if (resource.error instanceof buq)
				{
					int errorCode = ((buq) resource.error).a;
					// Codes -10, -9 and -3 skip the update; any other buq code continues. Errors
					// of other types also skip.
					if (errorCode != -10)
					{
						if (errorCode != -9)
						{
							if (errorCode != -3)
							{
								this.onUpdateProceed();
								return;
							}
						}
					}

					this.viewModel.skipUpdate(this.activity);
				} else
				{
					this.viewModel.skipUpdate(this.activity);
				}
			}
		}
	}

	/**
	 * Hook for subclasses, empty here. Reached on CONTINUE, when startUpdate returns false, and on
	 * buq errors other than -10, -9 and -3.
	 */
	protected void onUpdateProceed()
	{
	}
}
