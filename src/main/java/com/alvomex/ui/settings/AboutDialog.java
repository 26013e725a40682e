/*
 * Preference whose summary shows the app version; a click opens an AlertDialog titled with the app
 * name that contains the same version text.
 */
package com.alvomex.ui.settings;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.AttributeSet;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.DialogPreference;

import com.alvomex.R;

public class AboutDialog extends DialogPreference {
    public AboutDialog(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Fallback used when the package manager is missing, the lookup throws, or it returns no
        // info. Otherwise it is replaced by versionName followed by versionCode in parentheses.
        String appVersion = "2.4.1.516 (2401516)";
        PackageManager pm = context.getPackageManager();
        if (pm != null) {
            try {
                PackageInfo pInfo = pm.getPackageInfo(context.getPackageName(), 0);
                if (pInfo != null)
                    appVersion = pInfo.versionName + " (" + pInfo.versionCode + ")";
            }
            catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        setSummary("Version " + appVersion);
        setDialogTitle(this.getContext().getString(R.string.app_name));
        setDialogMessage(appVersion);
    }

    // A DialogPreference opens its dialog through the settings screen, which knows only the
    // library's own dialog preferences; this one shows its dialog itself.
    @Override
    public final void onClick() {
        // A null listener on the OK button just dismisses the dialog.
        new AlertDialog.Builder(getContext())
                .setTitle(getDialogTitle())
                .setMessage(getDialogMessage())
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
