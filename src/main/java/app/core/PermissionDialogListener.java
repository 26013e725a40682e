/*
 * Handles the outcomes of a notification permission flow for a PermissionRequester host: the
 * result of the rationale dialog and the grant result. Each path ends in the host listener's
 * onGranted or onDenied, in a ViewAction posted to the host's handler, or in showing the
 * rationale.
 */
package app.core;

import android.os.Bundle;

public final class PermissionDialogListener implements DialogResultListener, ResultCallback {
    public final PermissionRequester host;

    public PermissionDialogListener(PermissionRequester host) {
        this.host = host;
    }

    @Override
    public void onDialogResult(String language, Bundle result) {
        // Only results whose key is "rationale_dlg" are handled, and any other key is ignored.
        if ("rationale_dlg".equals(language)) {
            boolean z = result.getBoolean("canceled", false);
            PermissionRequester me = host;
            if (!z) {
                // If the dialog was not canceled but "which" is not -1, it counts as declined: the
                // listener is told and the static rationaleDeclined flag is set. A value of -1
                // posts a ViewAction instead.
                if (result.getInt("which", 0) != -1) {
                    PermissionListener item = me.listener;
                    if (item != null) {
                        item.onDenied();
                    }
                    PermissionRequester.rationaleDeclined = true;
                    return;
                }
                me.handler.post(new ViewAction(10, me));
                return;
            }
            PermissionListener item = me.listener;
            if (item != null) {
                item.onDenied();
            }
        }
    }

    @Override
    public void onResult(Object result) {
        Boolean isGrantable = (Boolean) result;
        // A null result does nothing.
        if (isGrantable != null) {
            boolean grantable = isGrantable.booleanValue();
            PermissionRequester me = host;
            if (grantable) {
                PermissionListener item = me.listener;
                if (item != null) {
                    item.onGranted();
                    return;
                }
                return;
            }

            boolean show_rationale = PermissionRequester.askedBefore;
            boolean first_time = !me.shouldShowRationale("android.permission.POST_NOTIFICATIONS");
            show_rationale = show_rationale && first_time;

            // The condition reduces to "shouldShowRationale returned false, or rationaleDeclined
            // is set", and askedBefore never changes the outcome. For example, shouldShowRationale
            // true with rationaleDeclined false shows the rationale, and every other case reports
            // permanent denial and onDenied.
            if (show_rationale || (!show_rationale && (show_rationale || !PermissionRequester.askedBefore && first_time)) || PermissionRequester.rationaleDeclined) {
                me.onPermanentlyDenied();
                PermissionListener item = me.listener;
                if (item != null) {
                    item.onDenied();
                    return;
                }
                return;
            }
            me.showRationale();
        }
    }
}
