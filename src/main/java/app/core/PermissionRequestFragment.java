/*
 * Runs a runtime-permission request for a host activity or parent fragment. requestPermissions
 * records the requested permissions in static lists, then either starts the system request through
 * permissionLauncher or shows a non-cancelable rationale dialog. onPermissionsResult reads a
 * permission result map and then shows a blocked-permission dialog, shows the rationale dialog
 * again, or runs the storage check. handleDialogResult acts on either dialog's result bundle by
 * its request key. The static requestInProgress flag is shared by every instance in the process,
 * and it stops requestPermissions from starting a second request while one is open.
 */
package app.core;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.alvomex.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class PermissionRequestFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach; the null checks on it skip the toast, the finish
     * and the storage work once the fragment is detached.
     */
    public PermissionHost host;
    public PermissionViewModel viewModel;

    /**
     * Static, so it outlives any single fragment. It is set true when the system request or a
     * dialog is shown, and cleared on each result path; while it is true, requestPermissions drops
     * new requests instead of queuing them.
     */
    public static boolean requestInProgress;
    /**
     * Stays true until the first onCreate call in this process. A saved-state restore that still sees
     * true means the statics were freshly initialized.
     */
    public static boolean firstLaunch = true;

    /**
     * Every permission from the last requestPermissions call that found one missing, granted ones
     * included; it is cleared and refilled on each such call.
     */
    public static final ArrayList pendingPermissions = new ArrayList();
    /**
     * Permissions for which shouldShowRequestPermissionRationale was true when the request was
     * made. onPermissionsResult compares
     * against these.
     */
    public static final ArrayList rationalePermissions = new ArrayList();

    /**
     * Registered in a field initializer, so before the fragment is created, as the Activity Result
     * API requires.
     */
    public final ActivityResultLauncher<String[]> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new PermissionCallback(this));

    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The flag is cleared before branching. A canceled result, or a "which" other than -1
     * (DialogInterface.BUTTON_POSITIVE), shows the denied toast and finishes the host activity. A
     * -1 from "open_settings_dlg" calls CallbackSubscriber.openAppSettings, and a -1 from any
     * other key posts ViewAction 11 to the main thread. Example: "rationale_dlg" with -1 posts the
     * action; with -2 the activity finishes.
     */
    public static void handleDialogResult(PermissionRequestFragment fragment, String requestKey, Bundle result) {
        // Missing keys read as not canceled and which 0, so an empty bundle takes the finish path.
        boolean cancelled = result.getBoolean("canceled", false);
        int which = result.getInt("which", 0);
        requestInProgress = false;

        if (cancelled) {
            String[] remainingPermissions = (String[]) pendingPermissions.toArray(new String[0]);
            Context ctx = fragment.requireContext();
            ArrayList permissionsToRequest = new ArrayList();
            for (String permission : remainingPermissions) {
                if (ContextCompat.checkSelfPermission(ctx, permission) != 0) {
                    permissionsToRequest.add(permission);
                }
            }

            requestInProgress = false;
            PermissionHost activity = fragment.host;
            // host is non-null only between onAttach and onDetach, which keeps requireActivity
            // from throwing here.
            if (activity != null) {
                FragmentActivity hostActivity = fragment.requireActivity();
                Toast.makeText(hostActivity.getApplicationContext(), R.string.toast_permission_denied, Toast.LENGTH_SHORT).show();
                hostActivity.finish();
            }
        } else {
            if (which == -1) {
                if ("open_settings_dlg".equals(requestKey)) {
                    CallbackSubscriber.openAppSettings(fragment.requireContext());
                } else {
                    fragment.mainHandler.post(new ViewAction(11, fragment));
                }
            } else {
                String[] remainingPermissions = (String[]) pendingPermissions.toArray(new String[0]);
                Context ctx = fragment.requireContext();
                ArrayList permissionsToRequest = new ArrayList();
                for (String permission : remainingPermissions) {
                    if (ContextCompat.checkSelfPermission(ctx, permission) != 0) {
                        permissionsToRequest.add(permission);
                    }
                }

                requestInProgress = false;
                PermissionHost activity = fragment.host;
                if (activity != null) {
                    FragmentActivity hostActivity = fragment.requireActivity();
                    Toast.makeText(hostActivity.getApplicationContext(), R.string.toast_permission_denied, Toast.LENGTH_SHORT).show();
                    hostActivity.finish();
                }
            }
        }
    }

    /**
     * The host must implement PermissionHost. The activity is tried first, then the parent
     * fragment; if neither does, this throws with the context in the message.
     */
    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        FragmentActivity activity = this.getActivity();
        if (activity instanceof PermissionHost) {
            this.host = (PermissionHost) activity;
        } else if (this.getParentFragment() instanceof PermissionHost) {
            this.host = (PermissionHost) getParentFragment();
        } else {
            throw new IllegalArgumentException("Host is not supported: " + context);
        }
    }

    /**
     * Each dialog key gets a listener on the parent fragment manager with this fragment as
     * lifecycle owner, so results arrive only while the fragment is at least started.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fm = this.getParentFragmentManager();
        fm.setFragmentResultListener("rationale_dlg", this, new PermissionCallback(this));
        fm.setFragmentResultListener("open_settings_dlg", this, new PermissionCallback(this));

        // A fresh creation after an earlier one in this process clears a flag that an earlier
        // instance may have left set; otherwise requestPermissions would return at once.
        if (savedInstanceState == null && !firstLaunch) {
            requestInProgress = false;
        }

        // Saved state with firstLaunch still true means the statics were reset, so
        // pendingPermissions is empty. Both dialogs are dismissed if either is found added and not
        // being removed.
        if (savedInstanceState != null && firstLaunch) {
            DialogFragment dlg = (DialogFragment) this.getParentFragmentManager().findFragmentByTag("rationale_dlg");
            if (dlg == null || !dlg.isAdded() || dlg.isRemoving()) {
                dlg = (DialogFragment) this.getParentFragmentManager().findFragmentByTag("open_settings_dlg");
                if (dlg != null && dlg.isAdded() && !dlg.isRemoving()) {
                    this.dismissDialogs();
                }
            } else {
                this.dismissDialogs();
            }
        }

        firstLaunch = false;
        ViewModelProvider provider = new ViewModelProvider(this.getViewModelStore(),
                this.getDefaultViewModelProviderFactory(), this.getDefaultViewModelCreationExtras());
        // The key is built like ViewModelProvider's default key, so this finds the same instance
        // that provider.get(PermissionViewModel.class) would. Local and anonymous classes have no
        // canonical name to build the key from.
        String qualifiedName = PermissionViewModel.class.getCanonicalName();
        if (qualifiedName == null) {
            throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
        }
        this.viewModel = provider.get(
                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName), PermissionViewModel.class);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    /**
     * Clearing host first makes later dialog results skip the toast and the finish.
     */
    @Override
    public final void onDetach() {
        this.host = null;
        super.onDetach();
    }

    /**
     * Saves viewModel.value under "requestInProgress" in the view model's saved state; the saved
     * state also updates any live data for that key.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        PermissionViewModel viewModel = this.viewModel;
        viewModel.state.set("requestInProgress", viewModel.value);
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    /**
     * Does nothing unless at least one permission is not granted. When all report zero, the
     * flag is cleared, dialogs are dismissed and storage is checked.
     */
    public final void requestPermissions(String[] permissions, boolean biometricAvailable) {
        Context ctx = requireContext();
        // checkSelfPermission returns 0 (PERMISSION_GRANTED) for a granted entry. This loop only
        // looks for the first missing permission; once it finds one, the whole array is handled
        // and the method returns. Example: with CAMERA granted and RECORD_AUDIO not, the pass
        // stops at RECORD_AUDIO, and the launcher would get only RECORD_AUDIO.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(ctx, permission) != 0) {
                if (requestInProgress) return;
                requestInProgress = true;

                pendingPermissions.clear();
                pendingPermissions.addAll(Arrays.asList(permissions));

                Context ctx2 = requireContext();
                ArrayList permissionsToRequest = new ArrayList();
                String[] permList = permissions;
                for (String permission2 : permList) {
                    if (ContextCompat.checkSelfPermission(ctx2, permission2) != 0) {
                        permissionsToRequest.add(permission2);
                    }
                }

                rationalePermissions.clear();
                String[] allPermissions = permissions;
                for (String permission2 : allPermissions) {
                    if (this.shouldShowRequestPermissionRationale(permission2)) {
                        rationalePermissions.add(permission2);
                    }
                }

                // Shows the rationale dialog only when the flag is set and at least one entry
                // qualifies. Otherwise the launcher gets only the entries that are not granted.
                if (biometricAvailable && !rationalePermissions.isEmpty()) {
                    this.showRationaleDialog();
                } else {
                    String[] array = (String[]) permissionsToRequest.toArray(new String[0]);
                    this.permissionLauncher.launch(array);
                }
                return;
            }
        }

        // An empty permissions array also ends up here.
        requestInProgress = false;
        this.dismissDialogs();
        this.checkStorageWritable();
    }

    /**
     * Dialog tags with no fragment are skipped, so this does nothing when neither dialog is shown.
     */
    public final void dismissDialogs() {
        List dialogTags = Arrays.asList(
                "rationale_dlg",
                "open_settings_dlg"
        );

        FragmentManager fm = this.getParentFragmentManager();
        for (String tag : (Iterable<String>) dialogTags) {
            DialogFragment existing = (DialogFragment) fm.findFragmentByTag(tag);
            if (existing != null) {
                existing.dismiss();
            }
        }
    }

    /**
     * Storage work happens only while attached and below API 29. The directory is created if
     * absent; if it is not writable, a long toast (duration 1 is Toast.LENGTH_LONG) names its
     * parent path, or its own path when it has no parent.
     */
    public final void checkStorageWritable() {
        requestInProgress = false;
        PermissionHost activity = this.host;
        if (activity != null) {
            Context context = requireContext();
            StorageManager2.getInstance(context);
            if (Build.VERSION.SDK_INT < 29) {
                File dir = StorageManager2.getInstance(context).getStorageDir();
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File parent = dir.getParentFile();
                if (!dir.canWrite()) {
                    Toast.makeText(context, context.getString(
                            R.string.storage_location_na_text4,
                            (parent != null ? parent : dir).getPath()
                    ), 1).show();
                }
            }
        }
    }

    /**
     * An empty map only clears the flag. Otherwise NonNullFilter and MultiFunction(0) reduce the
     * entries to a list of permission names. An empty list goes to checkStorageWritable, and a
     * non-empty one is split by the current rationale state.
     */
    public final void onPermissionsResult(Map result) {
        requestInProgress = false;

        if (!result.isEmpty()) {
            List allowedPermissions = (List) result.entrySet().stream()
                    .filter(new NonNullFilter())
                    .map(new MultiFunction(0))
                    .collect(Collectors.toList());

            if (allowedPermissions.isEmpty()) {
                this.checkStorageWritable();
            } else {
                ArrayList needsRationale = new ArrayList();
                ArrayList denied = new ArrayList();
                ArrayList showRationale = new ArrayList();

                Iterator iterator = allowedPermissions.iterator();
                while (iterator.hasNext()) {
                    String permission = (String) iterator.next();
                    // Entries that need a rationale go to the rationale path; all others count as denied.
                    if (this.shouldShowRequestPermissionRationale(permission)) {
                        needsRationale.add(permission);
                    } else {
                        // An entry lands here when a rationale was due before the request and is
                        // not due now.
                        if (rationalePermissions.contains(permission)) {
                            showRationale.add(permission);
                        }
                        denied.add(permission);
                    }
                }

                // Denied entries win: if any entry is denied, the settings dialog is shown and the
                // rationale entries get no dialog in this call. Example: A still needs a rationale
                // and B does not, so only the settings dialog appears.
                if (!denied.isEmpty()) {
                    showRationale.isEmpty();
                    FragmentManager fm = this.getParentFragmentManager();
                    // Any dialog under this tag is dismissed first, so the new one replaces it.
                    DialogFragment existingDialog = (DialogFragment) fm.findFragmentByTag("open_settings_dlg");
                    if (existingDialog != null) {
                        existingDialog.dismiss();
                    }
                    DialogFragment dialog = DialogFactory.newInstance(
                            "open_settings_dlg",
                            R.string.dlg_perm_blocked_title,
                            R.string.dlg_perm_blocked_message,
                            R.string.btn_settings,
                            R.string.btn_close
                    );
                    // Back presses and outside touches cannot close it; the flag set below stays
                    // true until handleDialogResult clears it.
                    dialog.setCancelable(false);
                    dialog.show(fm, "open_settings_dlg");
                    requestInProgress = true;
                } else if (!needsRationale.isEmpty()) {
                    this.showRationaleDialog();
                }
            }
        }
    }

    /**
     * Called from requestPermissions and onPermissionsResult. It replaces any dialog under
     * "rationale_dlg" with a fresh non-cancelable one offering retry and close, and keeps the flag
     * set until handleDialogResult sees the answer.
     */
    public final void showRationaleDialog() {
        FragmentManager fm = this.getParentFragmentManager();
        DialogFragment existingDialog = (DialogFragment) fm.findFragmentByTag("rationale_dlg");
        if (existingDialog != null) {
            existingDialog.dismiss();
        }
        DialogFragment dialog = DialogFactory.newInstance(
                "rationale_dlg",
                R.string.dlg_perm_rationale_title,
                R.string.dlg_perm_rationale_message,
                R.string.btn_retry,
                R.string.btn_close
        );
        dialog.setCancelable(false);
        dialog.show(fm, "rationale_dlg");
        requestInProgress = true;
    }
}
