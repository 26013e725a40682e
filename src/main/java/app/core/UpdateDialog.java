/*
 * Builds a non-cancelable update offer from the fragment's arguments. Both buttons go through one
 * UpdateDialogClickListener, built from the activity's UpdateViewModel appUpdateManager and the
 * update type. The positive button opens the store page first and then hands on to that listener.
 * The negative button calls the listener directly; its label is "exit" when the type is 1 and
 * "later" otherwise.
 */
package app.core;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.alvomex.R;

/**
 * Offers the update that remote config names ("update_dlg"): key_title, key_text and
 * key_update_type (0 normal, 1 critical). "Update" opens the app's Play Store page; after either
 * button a normal update lets the app go on and a critical one closes the task.
 */
public class UpdateDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        int updateType = args.getInt("key_update_type");
        // Scoped to the activity, so the dialog gets the same view model instance as the screen
        // that shows it.
        UpdateViewModel viewModel = new ViewModelProvider(requireActivity()).get(UpdateViewModel.class);
        UpdateDialogClickListener done = new UpdateDialogClickListener(viewModel.appUpdateManager, updateType);
        // Back presses and outside taps can't dismiss the dialog, so it is left only through a
        // button.
        setCancelable(false);
        return new AlertDialog.Builder(requireContext())
                .setTitle(args.getString("key_title"))
                .setMessage(args.getString("key_text"))
                .setPositiveButton(R.string.update_dlg_update, (dialog, which) -> {
                    // The store page is started first; done then acts on the update type just as
                    // it does for the other button.
                    openStorePage();
                    done.onClick(dialog, which);
                })
                .setNegativeButton(updateType == 1 ? R.string.update_dlg_exit : R.string.update_dlg_later, done)
                .create();
    }

    private void openStorePage() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + requireContext().getPackageName()));
        try {
            // When no app handles the market scheme, the exception is only logged, and done still
            // runs afterwards.
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.logException(e);
        }
    }
}
