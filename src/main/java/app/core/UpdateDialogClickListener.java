package app.core;

import android.content.DialogInterface;


import com.alvomex.ui.appupdate.AppUpdateManager;

/**
 * Ignores which button was clicked. Action 1 posts FINISH_TASK and any other value posts CONTINUE,
 * as a new EventWrapper on updates.
 */
public final class UpdateDialogClickListener implements DialogInterface.OnClickListener {
    public final AppUpdateManager activity;
    public final int action;

    public UpdateDialogClickListener(AppUpdateManager activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        AppUpdateManager appUpdateModel = activity;
        appUpdateModel.getClass();

        ExitAction exitAction = action == 1 ? ExitAction.FINISH_TASK : ExitAction.CONTINUE;
        appUpdateModel.updates.setValue(new EventWrapper(exitAction));
    }
}
