/*
 * Dispatches the project list fragment's activity results and LiveData updates through one class,
 * with kind choosing which branch of onActivityResult or onChanged runs. Kinds 0 and 1 react to
 * returned activities by closing the list or reloading its model, and kinds 3 and 4 observe the
 * export state. Kind 2 and any other value reach only the default branches, which do nothing.
 */
package app.core;

import android.app.Activity;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.lifecycle.Observer;

import com.alvomex.R;

/**
 * Callbacks of the project list fragment, picked by kind: 0 the player's result, 1 the share
 * screen's result, 2 the list adapter's host (host acts on the row menus), 3 the export hand-over
 * state (progress indicator), 4 the error that kept an export from starting.
 */
public final class ProjectListCallback implements ActivityResultCallback<ActivityResult>, Observer<Object> {
    public final ProjectListFragment host;
    public final int kind;

    public ProjectListCallback(ProjectListFragment host, int kind) {
        this.host = host;
        this.kind = kind;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        switch (this.kind) {
            case 0:
                // The player answers with a recorder action (new project, or resume recording in a
                // project) meant for the main screen: the list passes it on and closes.
                if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                    Activity activity = host.requireActivity();
                    // The player's intent is passed on unchanged as this activity's result, so
                    // finishing hands it to whoever started the list.
                    activity.setResult(Activity.RESULT_OK, result.getData());
                    activity.finish();
                    return;
                }
                // The player may have trimmed, renamed or deleted the project.
                host.projectListViewModel.reload();
                break;
            case 1:
                // The share screen's result code is not examined; the list is reloaded whatever it
                // is.
                host.projectListViewModel.reload();
                break;
            default:
                break;
        }
    }

    @Override
    public void onChanged(Object value) {
        switch (this.kind) {
            case 3:
                // With no indicator, the update is dropped.
                if (host.progressIndicator != null) {
                    // Only Boolean.TRUE shows the indicator; false, null or any other value hides
                    // it.
                    if (Boolean.TRUE.equals(value)) {
                        host.progressIndicator.show();
                    } else {
                        host.progressIndicator.hide();
                    }
                }
                break;
            case 4: {
                Throwable error = (Throwable) value;
                // value must be a non-null Throwable for the cast and getMessage to work.
                // String.valueOf turns a null message into the text "null".
                Toast.makeText(host.requireContext(),
                        host.getString(R.string.err_export_not_started, String.valueOf(error.getMessage())),
                        Toast.LENGTH_LONG).show();
                break;
            }
            default:
                break;
        }
    }
}
