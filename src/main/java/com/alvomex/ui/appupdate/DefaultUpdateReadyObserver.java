package com.alvomex.ui.appupdate;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;

import androidx.lifecycle.LiveData;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.alvomex.GarudaApplication;

import unnamed.AppUpdateViewModel;
import unnamed.Event;
import unnamed.ExitAction;
import unnamed.Resource;
import unnamed.UpdateSupport;
import unnamed.boq;
import unnamed.bpp;
import unnamed.bur;
import unnamed.nd;
import unnamed.ng;
import unnamed.np;
import unnamed.nw;
import unnamed.r;
import unnamed.s;

/**
 * Observes update state for one activity and shows a snackbar or dialog while an update is ready.
 * The instance is not stored by its factories and stays reachable only through what the
 * constructor registers.
 */
public class DefaultUpdateReadyObserver implements ng
{
	public enum DisplayMode
	{
		SNACKBAR, DIALOG
	}

	private static final String TAG = DefaultUpdateReadyObserver.class.getSimpleName();
	private final String tag;
	private s activity;
	private AppUpdateViewModel viewModel;
	private View contentView;
	private DisplayMode displayMode;
	private int snackbarDuration;
	private Snackbar snackbar = null;
	private r dialog = null;

	private DefaultUpdateReadyObserver(s activity, int snackbarDuration, DisplayMode displayMode)
	{
		this.tag = TAG;
		this.displayMode = DisplayMode.DIALOG;
		// -2 is Snackbar.LENGTH_INDEFINITE. Both defaults are overwritten by the arguments below.
		this.snackbarDuration = -2;
		this.activity = activity;
		this.activity.b_4.a(this);
		this.displayMode = displayMode;
		this.contentView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
		this.snackbarDuration = snackbarDuration;
		this.viewModel = new nw(this.activity).a(AppUpdateViewModel.class);
		if (this.viewModel.updateManager != null)
		{
			this.viewModel.updateManager.checkForUpdate();
		}

		// updateInfo events are only marked handled here. UpdateHelper.handleUpdateResult ignores
		// handled events, so consuming one here first suppresses it there.
		this.viewModel.updateInfo.a(this.activity, (result) -> {
			this.markResultHandled(result);
		});
		this.viewModel.updateReady.a(this.activity, (visible) -> {
			this.updateVisibility(visible);
		});
		this.viewModel.installRequest.a(this.activity, (result) -> {
			this.onDownloadCompleted(result);
		});
		this.viewModel.exitAction.a(this.activity, (result) -> {
			this.handleExitAction(result);
		});
	}

	public static void showIndefiniteSnackbar(s activity)
	{
		DefaultUpdateReadyObserver.DisplayMode displayMode = DefaultUpdateReadyObserver.DisplayMode.SNACKBAR;
		if (UpdateSupport.isAvailable(activity))
		{
			// Built only when UpdateSupport.isAvailable holds; otherwise no observer exists and
			// nothing is shown.
			new DefaultUpdateReadyObserver(activity, -2, displayMode);
		}

	}

	public static void showTimedSnackbar(s activity)
	{
		DefaultUpdateReadyObserver.DisplayMode displayMode = DefaultUpdateReadyObserver.DisplayMode.SNACKBAR;
		if (UpdateSupport.isAvailable(activity))
		{
			// 5000 ms display time.
			new DefaultUpdateReadyObserver(activity, 5000, displayMode);
		}

	}

	private void updateVisibility(Boolean visible)
	{
		if (visible != null && visible)
		{
			this.showUpdate();
		} else
		{
			this.hideUpdate();
		}

	}

	private void onDownloadCompleted(Event<Boolean> result)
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
			Boolean allowed = (Boolean) content;
			if (allowed != null && allowed)
			{
				// A value equal to LiveData.b_3 counts as no task, so nothing is invoked.
				Object task = this.viewModel.updateManager.installTask.d;
				bur invokeInstallTask = (bur) (task != LiveData.b_3 ? task : null);
				if (invokeInstallTask != null)
				{
					invokeInstallTask.d();
				}
			}
		}

	}

	private void handleExitAction(Event<ExitAction> result)
	{
		if (result != null)
		{
			// Takes the content at most once; a later delivery of the same event yields null and
			// does nothing.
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
						// finishAndRemoveTask exists from API 21; older releases finish the
						// affinity instead.
						if (Build.VERSION.SDK_INT >= 21)
						{
							this.activity.finishAndRemoveTask();
						} else
						{
							this.activity.finishAffinity();
						}

						// Only TERMINATE ends the process, after the task is finished. FINISH and
						// CONTINUE are ignored here.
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
				}
			}
		}

	}

	private void showUpdate()
	{
		switch (this.displayMode)
		{
			case SNACKBAR:
				// Repeated true values reuse the current snackbar while e() holds, so snackbars
				// don't stack.
				boolean snackbarShown = this.snackbar != null && this.snackbar.e();

				if (!snackbarShown)
				{
					Snackbar ts = Snackbar.a(this.contentView, this.snackbarDuration);
					ts.a(new View.OnClickListener()
					{
						public final void onClick(View it)
						{
							AppUpdateViewModel viewModel = DefaultUpdateReadyObserver.this.viewModel;
							if (viewModel.updateManager != null)
							{
								viewModel.updateManager.completeUpdate();
							}
						}
					});
					ts.c();
					this.snackbar = ts;
				}
				break;
			default:
				boolean dialogShowing = this.dialog != null && this.dialog.isShowing();

				// Same guard for the dialog, so at most one is open.
				if (!dialogShowing)
				{
					this.dialog = this.buildDialog((Context) this.activity);
				}
		}

	}

	private r buildDialog(Context context)
	{
		r.a builder = new r.a(context);
		builder.a.f = builder.a.a.getText(2131821065);
		builder.a.h = builder.a.a.getText(2131820909);
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
		{
			public final void onClick(DialogInterface dialog, int which)
			{
				DefaultUpdateReadyObserver.this.onDialogConfirm(dialog, which);
			}
		};
		builder.a.i = builder.a.a.getText(2131820571);
		builder.a.k = listener;
		builder.a.l = builder.a.a.getText(2131820613);
		builder.a.n = null;
		r dialog = builder.b();
		// Shown before it is returned, so the next isShowing check sees it open.
		dialog.show();
		return dialog;
	}

	private void hideUpdate()
	{
		r dialog = this.dialog;
		boolean showing;
		if (dialog != null)
		{
			if (dialog.isShowing())
			{
				showing = true;
			} else
			{
				showing = false;
			}

			// The dialog reference is cleared only when it was showing; a dismissed dialog is kept
			// and replaced on the next showUpdate.
			if (showing)
			{
				dialog.dismiss();
				this.dialog = null;
			}
		}

		BaseTransientBottomBar snackbar = this.snackbar;
		if (snackbar != null)
		{
			// boq.a is created on first use.
			if (boq.a == null)
			{
				boq.a = new boq();
			}

			if (boq.a.e(snackbar.c))
			{
				this.snackbar.d();
				this.snackbar = null;
			}
		}

	}

	@np(a = nd.a.ON_START)
	public void onStart()
	{
		// Re-applies the current updateReady value on each start, so the prompt matches state set
		// while stopped. A value equal to LiveData.b_3 counts as false.
		Object value = this.viewModel.updateReady.d;
		Boolean updateAvailable = (Boolean) (value == LiveData.b_3 ? null : value);
		if (updateAvailable != null && updateAvailable)
		{
			this.showUpdate();
		} else
		{
			this.hideUpdate();
		}

	}

	@np(a = nd.a.ON_STOP)
	public void onStop()
	{
	}

	@np(a = nd.a.ON_DESTROY)
	public void onDestroy()
	{
		// Hides first so no dialog or snackbar outlives the activity, then stops receiving
		// lifecycle events.
		this.hideUpdate();
		this.activity.b_4.b(this);
	}

	private void markResultHandled(Event<Resource<bpp>> result)
	{
		if (result != null)
		{
			result.handled = true;
		}

	}

	private void onDialogConfirm(DialogInterface dialogInterface, int which)
	{
		AppUpdateViewModel viewModel = this.viewModel;
		if (viewModel.updateManager != null)
		{
			viewModel.updateManager.completeUpdate();
		}
	}
}
