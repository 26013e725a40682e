/*
 * Builds an AlertDialog around a single-line EditText, prefilled only on first creation. The
 * positive button sends the trimmed text to the parent fragment manager. Cancel sends nothing, so
 * the listener under the dialog's tag hears only confirmed input.
 */
package app.core;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Asks for a line of text, starting from its "text_input" argument. OK hands the text back as
 * a fragment result under the dialog's tag, key "text_input".
 */
public class TextInputDialog extends DialogFragment implements DialogInterface.OnClickListener {
    public EditText input;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        input = new EditText(requireContext());
        // With a fixed id, the EditText saves and restores its own text when the dialog is
        // recreated.
        input.setId(android.R.id.edit);
        input.setSingleLine(true);
        final Bundle args = getArguments();
        // Prefilling only when there is no saved state keeps restored edits from being overwritten
        // by the original argument.
        if (savedInstanceState == null && args != null) {
            input.setText(args.getString("text_input"));
            // Selecting all lets the first keystroke replace the starting text.
            input.selectAll();
        }
        return new AlertDialog.Builder(requireContext())
                .setView(input)
                .setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final Bundle result = new Bundle();
        // Trimmed, so input of spaces only comes back as "".
        result.putString("text_input", input.getText().toString().trim());
        getParentFragmentManager().setFragmentResult(getTag(), result);
    }
}
