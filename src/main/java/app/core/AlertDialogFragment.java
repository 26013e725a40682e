/*
 * Shows a non-cancelable alert with a title, message, one OK button that has no listener, and an
 * optional icon. newInstance packs the values into the fragment's arguments, and onCreateDialog
 * reads them back to fill the dialog parameters.
 */
package app.core;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.DialogFragment;

import com.alvomex.R;

public class AlertDialogFragment extends DialogFragment {

    /**
     * Keeping the values in the arguments Bundle lets them survive when the system recreates the
     * fragment. A zero icon id or tint means that part is not used.
     */
    public static AlertDialogFragment newInstance(int iconId, int iconTint, String title, String message) {
        AlertDialogFragment aboutDialogFragment = new AlertDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("message", message);
        bundle.putInt("iconId", iconId);
        bundle.putInt("iconTint", iconTint);
        aboutDialogFragment.setArguments(bundle);
        return aboutDialogFragment;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = this.getArguments();
        String title = bundle.getString("title", null);
        String message = bundle.getString("message", null);
        int iconId = bundle.getInt("iconId", 0);
        int iconTint = bundle.getInt("iconTint", 0);
        MultiHolder builder = new MultiHolder(this.requireContext());

        // The builder exposes its parameters as payload. Fields set on them before createDialog
        // shape the dialog.
        AlertDialogParams params = (AlertDialogParams) builder.payload;
        params.isCancelable = false;
        params.title = title;
        params.message = message;

        builder.setPositiveButton(R.string.ok, null);
        // With iconId 0 or less, no icon is set. With a positive tint, a tinted drawable is built.
        // Otherwise the positive iconId goes into params.theme.
        if (iconId <= 0) {
        } else if (iconTint > 0) {
            int tintColor = this.requireContext().getColor(iconTint);
            Drawable drawable = AppCompatResources.getDrawable(this.requireContext(), iconId);

            PorterDuff.Mode mode = PorterDuff.Mode.SRC_ATOP;
            ColorStateList stateList = ColorStateList.valueOf(tintColor);

            if (drawable != null) {
                // mutate gives this drawable its own state, so the tint does not spread to other
                // users of the same resource.
                drawable.mutate();
                drawable.setTintList(stateList);
                drawable.setTintMode(mode);
            }

            params.icon = drawable;
        } else {
            params.theme = iconId;
        }
        final MultiHolder builder1 = builder;
        return builder1.createDialog();
    }
}
