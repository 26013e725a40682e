/*
 * Runs the in-app update check for an activity through the activity-scoped UpdateViewModel, and
 * carries out the exit actions the view model posts. The constructor registers a lifecycle
 * observer and an application-wide activity callback; the callback records whether the activity
 * was recreated from saved state. onCreate uses that flag to skip the check on recreation. When
 * there is no Play Store, it starts the view model's update flow directly. A successful check
 * result starts the update through the repository unless one of several guards drops it; errors
 * either go on with onUpdateProceed or start the update flow.
 */
package com.alvomex.ui.appupdate;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ViewModelProvider;

import com.alvomex.GarudaApplication;
import com.alvomex.ui.LauncherActivity;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.install.InstallException;

import app.core.ExitAction;
import app.core.Resource;
import app.core.SimpleActivityLifecycleCallbacks;
import app.core.EventWrapper;
import app.core.UpdateViewModel;

public class UpdateHelper implements LifecycleObserver
{

	private static final String TAG = UpdateHelper.class.getSimpleName();
	private final String tag;
	private AppCompatActivity activity;
	public UpdateViewModel viewModel;
	/**
	 * Read by onCreate and handleUpdateResult; true only when this activity was created with a
	 * saved-instance bundle.
	 */
	private boolean activityRecreated;
	public boolean started;
	/**
	 * True once startUpdate has accepted an update, so later successful results are dropped. An
	 * error result resets it.
	 */
	public boolean updateHandled;
	/**
	 * Application callbacks fire for every activity, so the identity check keeps only events for
	 * this helper's activity.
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

	public UpdateHelper(AppCompatActivity activity)
	{
		this.tag = TAG + '@' + Integer.toHexString(this.hashCode());
		this.activityRecreated = false;
		this.started = false;
		this.updateHandled = false;
		this.activity = activity;
		GarudaApplication.getInstance().registerActivityLifecycleCallbacks(this.activityCallbacks);
		this.activity.getLifecycle().addObserver(this);
	}

	/**
	 * Marks the installState event handled, so its content is read at most once; a handled event
	 * yields null.
	 */
	private void onCheckFinished(EventWrapper result)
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

	@OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
	public void onCreate()
	{
		this.viewModel = new ViewModelProvider(this.activity).get(UpdateViewModel.class);
		// A finishing activity gets no observers and no check.
		if (!this.activity.isFinishing())
		{
			// updateEvents is observed even when the check is skipped, so exit actions still apply
			// after recreation.
			this.viewModel.updateEvents.observe(this.activity, (result) -> {
				this.handleExitRequest((EventWrapper) result);
			});
			if (this.viewModel.hasPlayStore)
			{
				// A recreated activity neither observes updateStatus nor starts a check, so the
				// update flow is not launched a second time.
				if (!this.activityRecreated)
				{
					this.viewModel.updateStatus.observe(this.activity, (result) -> {
						this.handleUpdateResult((EventWrapper) result);
					});
					if (this.viewModel.updateRepository != null)
					{
						this.viewModel.checkForUpdate();
					}
				}

				this.viewModel.installState.observe(this.activity, (result) -> {
					this.onCheckFinished((EventWrapper) result);
				});
			} else
			{
				// Without a Play Store the activity must be a LauncherActivity, or this cast
				// throws ClassCastException.
				this.viewModel.startUpdateFlow((LauncherActivity) this.activity);
			}

		}
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_START)
	public void onStart()
	{
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_STOP)
	public void onStop()
	{
		this.started = false;
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
	public void onDestroy()
	{
		this.activity.getLifecycle().removeObserver(this);
		this.activity.getApplication().unregisterActivityLifecycleCallbacks(this.activityCallbacks);
	}

	/**
	 * FINISH closes only this activity, while FINISH_TASK and TERMINATE close the whole task.
	 * CONTINUE hands over to onUpdateProceed.
	 */
	private void handleExitRequest(EventWrapper result)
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
						this.activity.finish();
						break;
					case CONTINUE:
						this.onUpdateProceed();
				}
			}
		}

	}

	private void handleUpdateResult(EventWrapper result)
	{
		// Returns on handled events, so a wrapper already consumed here or marked by
		// DefaultUpdateReadyObserver does nothing.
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
		Resource<AppUpdateInfo> resource = (Resource<AppUpdateInfo>) content;
		if (resource != null)
		{
			if (resource.status == Resource.Status.SUCCESS && resource.data != null)
			{
				UpdateViewModel viewModel = this.viewModel;
				// installing is true only when the repository reports status 5, and it matters
				// only for a recreated activity.
				boolean installing = viewModel.updateRepository != null && viewModel.updateRepository.status == 5;

				// The result is dropped when an update was already accepted, the activity is
				// finishing, started is set, or a recreated activity finds status 5.
				if (this.updateHandled || this.activity.isFinishing() || this.started || (this.activityRecreated && installing))
				{
					return;
				}

				AppUpdateInfo data = resource.data;
				// A missing repository counts as not handled. For example, with updateRepository
				// null, handled is false and onUpdateProceed runs.
				boolean handled = viewModel.updateRepository != null && viewModel.updateRepository.startUpdate(data, this.activity);

				this.updateHandled = handled;
				if (!handled)
				{
					this.onUpdateProceed();
				}
			} else if (resource.status == Resource.Status.ERROR)
			{
				// Clearing the flag lets a later success start an update again.
				this.updateHandled = false;
				if (resource.error instanceof InstallException)
				{
					int errorCode = ((InstallException) resource.error).getErrorCode();
					// Codes -10, -9 and -3 skip the update; any other InstallException code continues. Errors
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

					// Reached for -10, -9 and -3. For example, -9 passes the -10 test, fails the
					// -9 test and lands here, while 1 passes all three tests and returns after
					// onUpdateProceed.
					this.viewModel.startUpdateFlow((LauncherActivity) this.activity);
				} else
				{
					this.viewModel.startUpdateFlow((LauncherActivity) this.activity);
				}
			}
		}
	}

	/**
	 * Hook for subclasses, empty here. Reached on CONTINUE, when startUpdate returns false, and on
	 * InstallException errors other than -10, -9 and -3.
	 */
	protected void onUpdateProceed()
	{
	}
}
