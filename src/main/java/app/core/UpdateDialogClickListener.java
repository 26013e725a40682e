package app.core;

import android.content.DialogInterface;

import com.alvomex.ui.appupdate.AppUpdateModel;

/**
 * Ignores which button was clicked. Action 1 posts FINISH_TASK and any other value posts CONTINUE,
 * as a new UpdateEvent on latestUpdate.
 */
public final class UpdateDialogClickListener implements DialogInterface.OnClickListener {
    public final AppUpdateModel activity;
    public final int action;

    public UpdateDialogClickListener(AppUpdateModel activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        AppUpdateModel appUpdateModel = activity;
        appUpdateModel.getClass();

        ComparisonUtil.init();
        ExitAction exitAction = action == 1 ? ExitAction.FINISH_TASK : ExitAction.CONTINUE;
        ((ObservableValue) appUpdateModel.latestUpdate).setValue(new UpdateEvent(exitAction));
    }
}
