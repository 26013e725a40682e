/*
 * One observer class handles the soundtrack editor's task results, with kind choosing the
 * behaviour. Kind 0 passes every result, null included, straight to the activity. Kinds 1 and 2
 * share one progress dialog: a loading result shows it once. When processing (kind 1) succeeds,
 * the result is cleared and the WAV is saved as MP3 next to it; when saving (kind 2) succeeds, the
 * dialog closes and the path goes back to the activity. An error closes the dialog and shows a
 * toast unless the task was cancelled.
 */
package app.core;

import android.app.ProgressDialog;
import android.widget.Toast;

import androidx.lifecycle.Observer;

import com.alvomex.R;
import com.alvomex.ui.audio.editor.SoundtrackEditorActivity;

import java.util.concurrent.CancellationException;

/**
 * The soundtrack editor's task results. Kind 0: the decode. Kinds 1 (processing) and 2 (saving
 * as MP3): a progress dialog while loading; a processed WAV is then saved, and the saved file is
 * returned by the activity. A failure other than a cancellation is shown.
 */
public final class ResultObserver implements Observer<TaskResult> {
    public final SoundtrackEditorActivity activity;
    public final int kind;

    public ResultObserver(SoundtrackEditorActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onChanged(TaskResult result) {
        if (kind == 0) {
            activity.onDecodeResult(result);
            return;
        }
        // Null arrives after kind 1 clears processResult, so it must be ignored here.
        if (result == null) {
            return;
        }
        switch (result.status) {
            case LOADING:
                // The check stops repeated loading updates from stacking more dialogs.
                if (activity.progressDialog == null || !activity.progressDialog.isShowing()) {
                    // The dialog is indeterminate and cancelable; a cancel goes to
                    // DecodeCancelListener kind 1.
                    activity.progressDialog = ProgressDialog.show(activity, null,
                            activity.getString(R.string.progress_dlg_text_pls_wait3), true, true,
                            new DecodeCancelListener(activity, 1));
                    // A touch outside the dialog does not cancel the work, although the back
                    // button still does.
                    activity.progressDialog.setCanceledOnTouchOutside(false);
                }
                break;
            case SUCCESS:
                String path = (String) result.data;
                if (kind == 1) {
                    // Consumed here, so a re-attached observer does not save it twice.
                    activity.editorViewModel.processResult.setValue(null);
                    // The dialog is not dismissed here, so it stays up while the save runs.
                    activity.editorViewModel.save(path, Preconditions.replaceExtension(path, ".mp3"), true);
                    break;
                }
                activity.dismissProgressDialog();
                activity.finishWithPath(path);
                break;
            default:
                activity.dismissProgressDialog();
                // A cancellation closes the dialog without a toast.
                if (!(result.error instanceof CancellationException)) {
                    Toast.makeText(activity.getApplicationContext(), R.string.process_soundtrack_failed,
                            Toast.LENGTH_LONG).show();
                    // An error result may carry no throwable, so only a real one is logged.
                    if (result.error != null) {
                        Logger.log(result.error);
                    }
                }
                break;
        }
    }
}
