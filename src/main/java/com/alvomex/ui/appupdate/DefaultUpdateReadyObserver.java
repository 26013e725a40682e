/*
 * Shows an update-ready prompt, as a snackbar or a dialog, while the activity-scoped
 * UpdateViewModel reports updateAvailable as true, and hides it when the value turns false, on
 * each start and on destroy. The constructor registers the instance on the activity lifecycle and
 * subscribes to four LiveData streams of the view model. installState and updateEvents deliver
 * EventWrapper values whose content is read once by setting handled. A finished-download event
 * starts a fresh checkForUpdate, and exit actions close the task or end the process. The restart
 * button in either prompt calls completeUpdate when the view model has a repository.
 */
package com.alvomex.ui.appupdate;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.alvomex.GarudaApplication;
import com.alvomex.R;

import app.core.ExitAction;
import app.core.Resource;
import app.core.EventWrapper;
import app.core.UpdateSupport;
import app.core.UpdateViewModel;

public class DefaultUpdateReadyObserver implements LifecycleObserver
{
	/**
	 * showUpdate treats SNACKBAR as the snackbar form and any other value as the dialog form.
	 */
	public enum DisplayMode
	{
		SNACKBAR, DIALOG
	}

	private static final String TAG = DefaultUpdateReadyObserver.class.getSimpleName();
	private final String tag;
	private AppCompatActivity activity;
	private UpdateViewModel viewModel;
	/**
	 * The activity's android.R.id.content view, passed to Snackbar.make as the view the snackbar
	 * is anchored to.
	 */
	private View contentView;
	private DisplayMode displayMode;
	/**
	 * Passed unchanged to Snackbar.make; the static factories pass -2 or 5000.
	 */
	private int snackbarDuration;
	/**
	 * The prompt currently on screen, or null; showUpdate checks them to avoid a second prompt,
	 * and hideUpdate clears them after dismissing.
	 */
	private Snackbar snackbar = null;
	private AlertDialog dialog = null;

	/**
	 * The snackbar form, for a caller that has already checked that the Play Store is there.
	 */
	public DefaultUpdateReadyObserver(AppCompatActivity activity, int snackbarDuration)
	{
		this(activity, snackbarDuration, DisplayMode.SNACKBAR);
	}
	
	/**
	 * Registers on the lifecycle, fetches the view model, and starts an update check only when the
	 * view model has a repository.
	 */
	private DefaultUpdateReadyObserver(AppCompatActivity activity, int snackbarDuration, DisplayMode displayMode)
	{
		this.tag = TAG;
		this.displayMode = DisplayMode.DIALOG;
		this.snackbarDuration = -2;
		this.activity = activity;
		this.activity.getLifecycle().addObserver(this);
		this.displayMode = displayMode;
		this.contentView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
		this.snackbarDuration = snackbarDuration;
		// An activity-scoped ViewModelProvider returns the same UpdateViewModel that UpdateHelper
		// gets for this activity, so both observe the same LiveData and EventWrapper objects.
		this.viewModel = new ViewModelProvider(this.activity).get(UpdateViewModel.class);
		if (this.viewModel.updateRepository != null)
		{
			this.viewModel.checkForUpdate();
		}

		// updateStatus events are only marked handled here. UpdateHelper.handleUpdateResult ignores
		// handled events, so consuming one here first suppresses it there.
		this.viewModel.updateStatus.observe(this.activity, (result) -> {
			this.markResultHandled((EventWrapper) result);
		});
		// LiveData gives the latest value to a new observer once the activity is started, so the
		// prompt comes back after the activity is recreated.
		this.viewModel.updateAvailable.observe(this.activity, (visible) -> {
			this.updateVisibility((Boolean) visible);
		});
		this.viewModel.installState.observe(this.activity, (result) -> {
			this.onDownloadCompleted((EventWrapper) result);
		});
		this.viewModel.updateEvents.observe(this.activity, (result) -> {
			this.handleExitAction((EventWrapper) result);
		});
	}

	/**
	 * Creates an observer only when UpdateSupport.isAvailable is true. Nothing is returned,
	 * because the instance stays reachable through the lifecycle and LiveData observers it
	 * registers.
	 */
	public static void showIndefiniteSnackbar(AppCompatActivity activity)
	{
		DefaultUpdateReadyObserver.DisplayMode displayMode = DefaultUpdateReadyObserver.DisplayMode.SNACKBAR;
		if (UpdateSupport.isAvailable(activity))
		{
			new DefaultUpdateReadyObserver(activity, -2, displayMode);
		}

	}

	/**
	 * Same as showIndefiniteSnackbar but with a 5000 ms duration, so the snackbar hides itself
	 * after five seconds unless dismissed sooner.
	 */
	public static void showTimedSnackbar(AppCompatActivity activity)
	{
		DefaultUpdateReadyObserver.DisplayMode displayMode = DefaultUpdateReadyObserver.DisplayMode.SNACKBAR;
		if (UpdateSupport.isAvailable(activity))
		{
			new DefaultUpdateReadyObserver(activity, 5000, displayMode);
		}

	}

	/**
	 * A null value, before any update info exists, counts as false and hides the prompt.
	 */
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

	/**
	 * A handled event yields null content, which skips the re-check. For example, a fresh event
	 * with content true is marked handled and calls checkForUpdate, and a later delivery of the
	 * same wrapper does nothing.
	 */
	private void onDownloadCompleted(EventWrapper result)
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
				// Checks again, so that the update info shows the finished download.
				this.viewModel.checkForUpdate();
			}
		}

	}

	/**
	 * TERMINATE and FINISH_TASK both close the task, using finishAndRemoveTask from API 21 and
	 * finishAffinity below it, and TERMINATE also calls GarudaApplication.terminate(0). The
	 * handled flag is shared with UpdateHelper.handleExitRequest on the same wrapper, so only the
	 * first observer to run acts on a given event.
	 */
	private void handleExitAction(EventWrapper result)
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
				}
			}
		}

	}

	private void showUpdate()
	{
		switch (this.displayMode)
		{
			case SNACKBAR:
				// Repeated true values reuse the current snackbar while it is shown or queued, so
				// snackbars don't stack.
				boolean snackbarShown = this.snackbar != null && this.snackbar.isShownOrQueued();

				if (!snackbarShown)
				{
					// The Restart action calls completeUpdate and does nothing when the view model
					// has no repository.
					Snackbar ts = Snackbar.make(this.contentView, R.string.update_ready_message, this.snackbarDuration);
					ts.setAction(R.string.update_restart, new View.OnClickListener()
					{
						public final void onClick(View it)
						{
							UpdateViewModel viewModel = DefaultUpdateReadyObserver.this.viewModel;
							if (viewModel.updateRepository != null)
							{
								viewModel.updateRepository.completeUpdate();
							}
						}
					});
					ts.show();
					this.snackbar = ts;
				}
				break;
			// Any mode other than SNACKBAR builds and shows a new dialog, but only when none is
			// currently showing.
			default:
				boolean dialogShowing = this.dialog != null && this.dialog.isShowing();

				if (!dialogShowing)
				{
					this.dialog = this.buildDialog((Context) this.activity);
				}
		}

	}

	/**
	 * Creates and shows the dialog in one step and returns it for showUpdate to store. The
	 * negative button has no listener, so it only dismisses the dialog.
	 */
	private AlertDialog buildDialog(Context context)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.update_ready_title);
		builder.setMessage(R.string.update_ready_message);
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
		{
			public final void onClick(DialogInterface dialog, int which)
			{
				DefaultUpdateReadyObserver.this.onDialogConfirm(dialog, which);
			}
		};
		builder.setPositiveButton(R.string.update_restart, listener);
		builder.setNegativeButton(R.string.update_dlg_later, null);
		AlertDialog dialog = builder.create();
		dialog.show();
		return dialog;
	}

	/**
	 * Dismisses whichever prompt is visible and clears its reference. A prompt that is no longer
	 * showing keeps its reference, which is harmless because showUpdate checks visibility rather
	 * than null alone.
	 */
	private void hideUpdate()
	{
		AlertDialog dialog = this.dialog;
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

			if (showing)
			{
				dialog.dismiss();
				this.dialog = null;
			}
		}

		BaseTransientBottomBar snackbar = this.snackbar;
		if (snackbar != null)
		{
			if (snackbar.isShownOrQueued())
			{
				this.snackbar.dismiss();
				this.snackbar = null;
			}
		}

	}

	@OnLifecycleEvent(Lifecycle.Event.ON_START)
	public void onStart()
	{
		// Re-applies the current updateAvailable value on each start, so the prompt matches state
		// set while stopped. No value yet counts as false.
		Boolean updateAvailable = (Boolean) this.viewModel.updateAvailable.getValue();
		if (updateAvailable != null && updateAvailable)
		{
			this.showUpdate();
		} else
		{
			this.hideUpdate();
		}

	}

	@OnLifecycleEvent(Lifecycle.Event.ON_STOP)
	public void onStop()
	{
	}

	/**
	 * Dismisses the prompt so the dialog does not outlive the activity window, then unregisters.
	 * The LiveData observers need no removal, since they were bound to the activity as lifecycle
	 * owner.
	 */
	@OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
	public void onDestroy()
	{
		this.hideUpdate();
		this.activity.getLifecycle().removeObserver(this);
	}

	/**
	 * Null events are ignored; the content is never read here.
	 */
	private void markResultHandled(EventWrapper result)
	{
		if (result != null)
		{
			result.handled = true;
		}

	}

	/**
	 * Same action as the snackbar's Restart button: completeUpdate, only when a repository exists.
	 */
	private void onDialogConfirm(DialogInterface dialogInterface, int which)
	{
		UpdateViewModel viewModel = this.viewModel;
		if (viewModel.updateRepository != null)
		{
			viewModel.updateRepository.completeUpdate();
		}
	}
}
