package app.core;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.alvomex.R;
import com.alvomex.ui.main.MainActivity;

import j$.util.Collection$_EL;
import j$.util.stream.Collectors;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Asks for runtime permissions and walks through rationale and settings dialogs. If the user
 * declines, it shows a toast and finishes MainActivity. Request state is static, so it outlives
 * any single fragment instance.
 */
public class PermissionRequestFragment extends BaseFragment {

    public PermissionHost host;
    public PermissionViewModel viewModel;

    /**
     * Shared by all instances. While true, new requestPermissions calls return at once, so one
     * system prompt or dialog is open at a time.
     */
    public static boolean requestInProgress;
    /**
     * Stays true until the first E call in this process. A saved-state restore that still sees
     * true means the statics were freshly initialized.
     */
    public static boolean firstLaunch = true;

    /**
     * Holds the whole array from the last request, granted entries included.
     */
    public static final ArrayList pendingPermissions = new ArrayList();
    /**
     * Permissions for which f0 was true when the request was made. onPermissionsResult compares
     * against these.
     */
    public static final ArrayList rationalePermissions = new ArrayList();

    public final mb0 permissionLauncher =
            (mb0) V(new PermissionCallback(this), new e2(0));

    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Handles the result of either dialog. Cancel, or any button other than the positive one, ends
     * in a toast and finishes the host.
     */
    public static void handleDialogResult(PermissionRequestFragment fragment, String requestKey, Bundle result) {
        boolean cancelled = result.getBoolean("canceled", false);
        int which = result.getInt("which", 0);
        // Cleared first so a retry from this dialog is not blocked by its own flag.
        requestInProgress = false;

        if (cancelled) {
            String[] remainingPermissions = (String[]) pendingPermissions.toArray(new String[0]);
            Context ctx = fragment.X();
            ArrayList permissionsToRequest = new ArrayList();
            for (String permission : remainingPermissions) {
                if (c52.b(ctx, permission) != 0) {
                    permissionsToRequest.add(permission);
                }
            }

            requestInProgress = false;
            PermissionHost activity = fragment.host;
            if (activity != null) {
                MainActivity mainActivity = (MainActivity) activity;
                Toast.makeText(mainActivity.getApplicationContext(), R.string.toast_permission_denied, 0).show();
                mainActivity.finish();
            }
        } else {
            // -1 is DialogInterface.BUTTON_POSITIVE. The settings dialog opens app settings; the
            // rationale dialog posts a ViewAction to the main looper.
            if (which == -1) {
                if ("open_settings_dlg".equals(requestKey)) {
                    CallbackSubscriber.openAppSettings(fragment.X());
                } else {
                    fragment.mainHandler.post(new ViewAction(11, fragment));
                }
            } else {
                String[] remainingPermissions = (String[]) pendingPermissions.toArray(new String[0]);
                Context ctx = fragment.X();
                ArrayList permissionsToRequest = new ArrayList();
                for (String permission : remainingPermissions) {
                    if (c52.b(ctx, permission) != 0) {
                        permissionsToRequest.add(permission);
                    }
                }

                requestInProgress = false;
                PermissionHost activity = fragment.host;
                if (activity != null) {
                    MainActivity mainActivity = (MainActivity) activity;
                    Toast.makeText(mainActivity.getApplicationContext(), R.string.toast_permission_denied, 0).show();
                    mainActivity.finish();
                }
            }
        }
    }

    /**
     * The host must implement PermissionHost. n() is tried first, then F; if neither does, this
     * throws with the context in the message.
     */
    @Override
    public final void D(Context context) {
        super.D(context);
        q4 activity = this.n();
        if (activity instanceof PermissionHost) {
            this.host = (PermissionHost) activity;
        } else if (this.F instanceof PermissionHost) {
            this.host = (PermissionHost) F;
        } else {
            throw new IllegalArgumentException("Host is not supported: " + context);
        }
    }

    /**
     * Result listeners for both dialog tags are registered on every creation, so a recreated
     * fragment still gets dialog results.
     */
    @Override
    public final void E(Bundle savedInstanceState) {
        super.E(savedInstanceState);
        jc0 fm = this.l();
        fm.X("rationale_dlg", this, new PermissionCallback(this));
        fm.X("open_settings_dlg", this, new PermissionCallback(this));

        // This is a new instance after an earlier one in the same process. A flag left set by the
        // old instance would block every later request.
        if (savedInstanceState == null && !firstLaunch) {
            requestInProgress = false;
        }

        // Saved state with firstLaunch still true means the statics were reset, so
        // pendingPermissions is empty. Both dialogs are dismissed if either is found with x() true
        // and w false.
        if (savedInstanceState != null && firstLaunch) {
            DialogFragmentBase dlg = (DialogFragmentBase) this.l().C("rationale_dlg");
            if (dlg == null || !dlg.x() || dlg.w) {
                dlg = (DialogFragmentBase) this.l().C("open_settings_dlg");
                if (dlg != null && dlg.x() && !dlg.w) {
                    this.dismissDialogs();
                }
            } else {
                this.dismissDialogs();
            }
        }

        firstLaunch = false;
        hw1 store = this.h();
        gw1 factory = this.d();
        cu0 extras = this.e();
        zi0.j(factory, "factory");
        gi provider = new gi(store, factory, extras);
        // This key matches ViewModelProvider's default key, so it returns the same instance as a
        // get by class.
        dl modelClass = k61.a(PermissionViewModel.class);
        String qualifiedName = modelClass.b();
        if (qualifiedName == null) {
            throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
        }
        this.viewModel = (PermissionViewModel) provider.q(modelClass,
                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName));
    }

    @Override
    public final void H() {
        this.P = true;
    }

    @Override
    public final void J() {
        // Dropping the host means a later dialog result only clears the flag and does not finish
        // an activity.
        this.host = null;
        this.P = true;
    }

    /**
     * Saves viewModel.value under "requestInProgress" only if its class is listed in na1.a. Any
     * existing live data for that key is updated first. Any other type throws
     * IllegalArgumentException.
     */
    @Override
    public final void P(Bundle outState) {
        PermissionViewModel viewModel = this.viewModel;
        la1 state = viewModel.state;
        Boolean requestInProgress = viewModel.value;
        state.getClass();
        ArrayList typeRegistry = na1.a;
        if (typeRegistry == null || !typeRegistry.isEmpty()) {
            for (Object typeClass : typeRegistry) {
                if (((Class) typeClass).isInstance(requestInProgress)) {
                    Object mutableLiveData = state.a.get("requestInProgress");
                    if (!(mutableLiveData instanceof du0)) {
                        mutableLiveData = null;
                    }
                    du0 liveData = (du0) mutableLiveData;
                    if (liveData != null) {
                        liveData.l(requestInProgress);
                    }
                    state.b.l(requestInProgress, "requestInProgress");
                    return;
                }
            }
        }
        throw new IllegalArgumentException("Can't put value with type " + requestInProgress.getClass() + " into saved state");
    }

    @Override
    public final void Q() {
        this.P = true;
    }

    @Override
    public final void R() {
        this.P = true;
    }

    /**
     * Does nothing unless c52.b is non-zero for at least one permission. When all report zero, the
     * flag is cleared, dialogs are dismissed and storage is checked.
     */
    public final void requestPermissions(String[] permissions, boolean biometricAvailable) {
        Context ctx = X();
        for (String permission : permissions) {
            if (c52.b(ctx, permission) != 0) {
                // A request already in progress swallows this call, including its permissions.
                if (requestInProgress) return;
                requestInProgress = true;

                pendingPermissions.clear();
                pendingPermissions.addAll(Arrays.asList(permissions));

                Context ctx2 = X();
                ArrayList permissionsToRequest = new ArrayList();
                String[] permList = permissions;
                for (String permission2 : permList) {
                    if (c52.b(ctx2, permission2) != 0) {
                        permissionsToRequest.add(permission2);
                    }
                }

                // Rebuilt on each request, so results are only compared against this request's
                // entries.
                rationalePermissions.clear();
                String[] allPermissions = permissions;
                for (String permission2 : allPermissions) {
                    if (this.f0(permission2)) {
                        rationalePermissions.add(permission2);
                    }
                }

                // Shows the rationale dialog only when the flag is set and at least one entry
                // qualifies. Otherwise the launcher gets only the entries c52.b reported non-zero.
                if (biometricAvailable && !rationalePermissions.isEmpty()) {
                    this.showRationaleDialog();
                } else {
                    String[] array = (String[]) permissionsToRequest.toArray(new String[0]);
                    this.permissionLauncher.a(array);
                }
                // The outer loop only looks for the first missing permission; all of them were
                // handled above in one pass.
                return;
            }
        }

        requestInProgress = false;
        this.dismissDialogs();
        this.checkStorageWritable();
    }

    /**
     * Removes both permission dialogs if present; a missing tag is skipped.
     */
    public final void dismissDialogs() {
        List dialogTags = Arrays.asList(
                "rationale_dlg",
                "open_settings_dlg"
        );

        jc0 fm = this.l();
        for (String tag : (Iterable<String>) dialogTags) {
            j00 existing = (DialogFragmentBase) fm.C(tag);
            if (existing != null) {
                existing.h0();
            }
        }
    }

    /**
     * Clears the flag in all cases. Only below API 29 does it create the storage dir and, if it
     * cannot be written, show a long toast with the parent path, or the dir's own path when there
     * is no parent.
     */
    public final void checkStorageWritable() {
        requestInProgress = false;
        PermissionHost activity = this.host;
        if (activity != null) {
            Context context = (MainActivity) activity;
            StorageManager2.getInstance(context);
            if (Build.VERSION.SDK_INT < 29) {
                File dir = StorageManager2.getInstance(context).getStorageDir();
                // The mkdirs result is ignored; canWrite below also covers a failed create.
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
     * An empty map changes nothing beyond clearing the flag.
     */
    public final void onPermissionsResult(Map result) {
        requestInProgress = false;

        if (!result.isEmpty()) {
            List allowedPermissions = (List) Collection$_EL.stream(result.entrySet())
                    .filter(new NonNullFilter())
                    .map(new MultiFunction(0))
                    .collect(Collectors.toList());

            // No entries are left after filtering and mapping, so this is treated as done and
            // storage is checked.
            if (allowedPermissions.isEmpty()) {
                this.checkStorageWritable();
            } else {
                ArrayList needsRationale = new ArrayList();
                ArrayList denied = new ArrayList();
                ArrayList showRationale = new ArrayList();

                Iterator iterator = allowedPermissions.iterator();
                while (iterator.hasNext()) {
                    String permission = (String) iterator.next();
                    // Entries with f0 true go to the rationale path; all others count as denied.
                    if (this.f0(permission)) {
                        needsRationale.add(permission);
                    } else {
                        if (rationalePermissions.contains(permission)) {
                            showRationale.add(permission);
                        }
                        denied.add(permission);
                    }
                }

                // Any denied entry takes priority over rationale. An open settings dialog is
                // replaced rather than stacked.
                if (!denied.isEmpty()) {
                    showRationale.isEmpty();
                    jc0 fm = this.l();
                    j00 existingDialog = (DialogFragmentBase) fm.C("open_settings_dlg");
                    if (existingDialog != null) {
                        existingDialog.i0(false, false);
                    }
                    j00 dialog = DialogFactory.newInstance(
                            "open_settings_dlg",
                            R.string.dlg_perm_blocked_title,
                            R.string.dlg_perm_blocked_message,
                            R.string.btn_settings,
                            R.string.btn_close
                    );
                    dialog.k0(false);
                    dialog.n0(fm, "open_settings_dlg");
                    // Set after showing, so new requests wait until handleDialogResult clears it.
                    requestInProgress = true;
                } else if (!needsRationale.isEmpty()) {
                    this.showRationaleDialog();
                }
            }
        }
    }

    /**
     * Replaces any open rationale dialog and blocks new requests until its result arrives.
     */
    public final void showRationaleDialog() {
        jc0 fm = this.l();
        j00 existingDialog = (DialogFragmentBase) fm.C("rationale_dlg");
        if (existingDialog != null) {
            existingDialog.i0(false, false);
        }
        j00 dialog = DialogFactory.newInstance(
                "rationale_dlg",
                R.string.dlg_perm_rationale_title,
                R.string.dlg_perm_rationale_message,
                R.string.btn_retry,
                R.string.btn_close
        );
        dialog.k0(false);
        dialog.n0(fm, "rationale_dlg");
        requestInProgress = true;
    }
}
