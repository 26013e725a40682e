/*
 * Shows a two-button question and reports the answer through the parent FragmentManager's fragment
 * results. Both factories store every setting in the arguments Bundle, which survives recreation
 * of the fragment, and onCreateDialog rebuilds the dialog from it each time. To receive the
 * answer, a listener must be registered on the parent fragment manager under the same request key.
 */
package app.core;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * A question with a positive and a negative button. The answer is handed back as a fragment
 * result under the request key given at creation: "which" (the DialogInterface button), or
 * "canceled" when the dialog was cancelled.
 */
public class DialogFactory extends DialogFragment implements DialogInterface.OnClickListener {

    /**
     * A dialog with an icon (0 for none) and a title.
     */
    public static DialogFactory create(String requestKey, int iconRes, int titleRes, int positiveRes, int negativeRes) {
        final DialogFactory dialog = new DialogFactory();
        final Bundle args = new Bundle();
        args.putString("request_key", requestKey);
        args.putInt("icon", iconRes);
        args.putInt("title", titleRes);
        args.putInt("positive", positiveRes);
        args.putInt("negative", negativeRes);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * A dialog with a title and a message.
     */
    public static DialogFactory newInstance(String requestKey, int titleRes, int messageRes, int positiveRes, int negativeRes) {
        final DialogFactory dialog = create(requestKey, 0, titleRes, positiveRes, negativeRes);
        // The message goes into the same Bundle that create() already attached, so it is read back
        // with the rest.
        dialog.requireArguments().putInt("message", messageRes);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = requireArguments();
        final AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        // A resource id of 0 means the part is left out; this is how create() gets no message and
        // newInstance() gets no icon.
        if (args.getInt("icon", 0) != 0) {
            builder.setIcon(args.getInt("icon"));
        }
        if (args.getInt("title", 0) != 0) {
            builder.setTitle(args.getInt("title"));
        }
        if (args.getInt("message", 0) != 0) {
            builder.setMessage(args.getInt("message"));
        }
        // Both buttons use this fragment as their listener, so either tap ends in onClick.
        builder.setPositiveButton(args.getInt("positive"), this);
        builder.setNegativeButton(args.getInt("negative"), this);
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final Bundle result = new Bundle();
        // which is DialogInterface.BUTTON_POSITIVE (-1) or BUTTON_NEGATIVE (-2).
        result.putInt("which", which);
        getParentFragmentManager().setFragmentResult(requireArguments().getString("request_key"), result);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A button tap dismisses without cancelling, so each answer carries either "which" or
        // "canceled", never both.
        super.onCancel(dialog);
        final Bundle result = new Bundle();
        result.putBoolean("canceled", true);
        getParentFragmentManager().setFragmentResult(requireArguments().getString("request_key"), result);
    }
}
