/*
 * Responds to the soundtrack editor's progress dialog being cancelled by asking the editor's view
 * model to stop its current job, chosen by kind.
 */
package app.core;

import android.content.DialogInterface;

import com.alvomex.ui.audio.editor.SoundtrackEditorActivity;

/**
 * Back on the soundtrack editor's progress dialog. Kind 0 (decoding): stops the decode and closes
 * the editor, which has nothing to show without it. Kind 1 (processing): stops the processing.
 */
public final class DecodeCancelListener implements DialogInterface.OnCancelListener {
    public final SoundtrackEditorActivity activity;
    public final int kind;

    public DecodeCancelListener(SoundtrackEditorActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (kind == 0) {
            // The view model is asked to stop before the activity finishes, while the editor is
            // still live.
            activity.editorViewModel.cancelDecoding();
            activity.finish();
        } else {
            activity.editorViewModel.cancelProcessing();
        }
    }
}
