/*
 * Handles the progress dialog's cancel by stopping the import service before finishing the
 * activity.
 */
package app.core;

import android.content.DialogInterface;

import com.alvomex.ui.helper.ImportAudioActivity;

/**
 * Back on ImportAudioActivity's progress dialog (kind 2): stops the import service, which cancels
 * the running conversion, and closes the activity.
 */
public final class ImportCancelListener implements DialogInterface.OnCancelListener {
    public final ImportAudioActivity activity;
    public final int kind;

    public ImportCancelListener(ImportAudioActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The service is stopped first, so no conversion keeps running after the activity is gone.
        activity.stopImportService();
        activity.finish();
    }
}
