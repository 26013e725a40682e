/*
 * An indeterminate progress dialog fragment that reads its message from the arguments and keeps a
 * host only while attached. When the dialog tagged trim_progress is cancelled, for example by back
 * or an outside touch, the cancel reaches the player's trim task.
 */
package app.core;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.alvomex.ui.player.PlayerActivity;

/**
 * A spinning progress dialog with the message of its "msg" argument. Cancelling the player's
 * "trim_progress" dialog cancels the running trim.
 */
public class ProgressDialogFragment extends DialogFragment {
    public EmptyMarker host;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement EmptyMarker leaves host null, which turns the cancel
        // handling off.
        this.host = (context instanceof EmptyMarker) ? (EmptyMarker) context : null;
    }

    @Override
    public void onDetach() {
        this.host = null;
        super.onDetach();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final ProgressDialog dialog = new ProgressDialog(requireContext());
        dialog.setIndeterminate(true);
        final Bundle args = getArguments();
        // Without arguments the dialog shows no message.
        if (args != null) {
            dialog.setMessage(args.getString("msg"));
        }
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // The tag limits this to the trim dialog; the host is cast to PlayerActivity to reach its
        // trim task, and a null task is skipped.
        if (this.host != null && "trim_progress".equals(getTag())) {
            final TrimFragment trimTask = ((PlayerActivity) this.host).trimTask;
            if (trimTask != null) {
                trimTask.cancelRunningTask();
            }
        }
    }
}
