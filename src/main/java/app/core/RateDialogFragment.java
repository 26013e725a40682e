/*
 * Dialog fragment asking the user to rate the app, titled with the app's label. The host context
 * is kept only while the fragment is attached, and only if it is an EmptyMarker. Button clicks and
 * cancellation record the choice through ThreadUtils.recordChoice, and cancelling also stops the
 * host activity's trim task when the fragment's tag is trim_progress.
 */
package app.core;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import com.alvomex.R;
import com.alvomex.ui.player.PlayerActivity;

public class RateDialogFragment extends DialogFragmentBase implements DialogInterface.OnClickListener {
    public EmptyMarker host;

    public RateDialogFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A context that is not an EmptyMarker leaves host null, so onCancel only records the
        // choice.
        this.host = (context instanceof EmptyMarker) ? (EmptyMarker) context : null;
    }

    @Override
    public void onDetach() {
        this.host = null;
        super.onDetach();
    }

    @Override
    public Dialog onCreateDialog() {
        this.setCancelable(true);
        Context context = this.requireContext();
        // The same shared ThreadUtils.clickListener object serves both as positive listener and as
        // adapterBase.
        AudioDataDecoder bgHost = ThreadUtils.clickListener;
        PackageManager pm = context.getPackageManager();
        String appName = pm.getApplicationLabel(context.getApplicationInfo()).toString();

        try {
            pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }

        // The dialog_title string is used as a format pattern, with the app label as its only
        // argument.
        String title = String.format(context.getString(R.string.dialog_title), appName);
        MultiHolder builder = new MultiHolder(context);
        AlertDialogParams params = (AlertDialogParams) builder.payload;
        params.title = title;
        params.message = context.getString(R.string.rate_message);
        params.isCancelable = true;
        params.positiveText = context.getString(R.string.rate);
        params.positiveListener = bgHost;
        params.resourceKey = context.getString(R.string.later);
        params.adapterBase = bgHost;
        params.cancelListener = new PositiveListener();
        params.listSelectionListener = new NegativeListener();
        return builder.createDialog();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling records -3, the value of DialogInterface.BUTTON_NEUTRAL.
        ThreadUtils.recordChoice(this.requireContext(), -3);
        if (this.host != null) {
            // The cast assumes the host is a PlayerActivity; any other EmptyMarker host throws
            // ClassCastException.
            PlayerActivity activity = (PlayerActivity)this.host;
            String tag = this.tag;
            if ("trim_progress".equals(tag)) {
                TrimFragment trimTask = activity.trimTask;
                if (trimTask != null) {
                    trimTask.cancelRunningTask();
                }
            }
        }

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Context context = this.requireContext();
        // The button constant passes through unchanged, for example -1 for the positive button.
        ThreadUtils.recordChoice(context, which);
    }
}
