/*
 * One object serves as both an activity-result callback and a LiveData observer for
 * VideoExportActivity. The kind given at creation decides what onChanged does, while
 * onActivityResult acts the same for every kind.
 */
package app.core;

import android.app.Activity;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.lifecycle.Observer;

import com.alvomex.R;
import com.alvomex.ui.helper.VideoExportActivity;

/**
 * Callbacks of VideoExportActivity. Kind 0: the permission request's result, which starts the
 * export on RESULT_OK. Kind 1: the view model's busy flag, which ends the activity once the export
 * has been handed on. Kind 2: an export that could not start, shown as a toast.
 */
public final class ExportCallback implements ActivityResultCallback<ActivityResult>, Observer<Object> {
    public final VideoExportActivity activity;
    public final int kind;

    public ExportCallback(VideoExportActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        // Any result other than RESULT_OK leaves the activity as it is, with no export started.
        if (result.getResultCode() == Activity.RESULT_OK) {
            activity.startExportWithNotification();
        }
    }

    @Override
    public void onChanged(Object value) {
        switch (kind) {
            case 1:
                // Only Boolean.FALSE ends the activity; true and null leave it open.
                if (Boolean.FALSE.equals(value)) {
                    activity.finish();
                }
                break;
            case 2:
                // The value must be a Throwable, and a null message shows as the text "null" in
                // the toast.
                Throwable error = (Throwable) value;
                Toast.makeText(activity.getApplicationContext(),
                        activity.getString(R.string.err_export_not_started, String.valueOf(error.getMessage())),
                        Toast.LENGTH_LONG).show();
                activity.finish();
                break;
            default:
                break;
        }
    }
}
