/*
 * Decides whether an export may post notifications. ensurePermission answers at once below Android
 * 13 or when already granted; otherwise it can launch the system request. That answer arrives in
 * onPermissionResult and is routed to the ExportActions host.
 */
package app.core;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

/**
 * Headless fragment that asks for POST_NOTIFICATIONS (Android 13+) before an export. When the
 * answer comes, its host (the parent fragment or the activity, an ExportActions) exports with
 * notifications if granted and without them if denied.
 */
public class NotifyPermissionFragment extends Fragment {
    /**
     * Registered in a field initializer, while the fragment is being constructed, which the
     * activity result API requires before the fragment is created; launching can then happen
     * later.
     */
    public final ActivityResultLauncher<String> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), this::onPermissionResult);

    /**
     * True when notifications may be posted. Otherwise false, after launching the request when
     * request is set.
     */
    public boolean ensurePermission(boolean request) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                || ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.POST_NOTIFICATIONS)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        if (request) {
            permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
        }
        return false;
    }

    public void onPermissionResult(Boolean granted) {
        // A parent fragment takes priority over the activity. A host that is not an ExportActions
        // drops the answer, and no export starts.
        Object host = getParentFragment() != null ? getParentFragment() : getActivity();
        if (!(host instanceof ExportActions)) {
            return;
        }
        ExportActions actions = (ExportActions) host;
        // A null result counts as denied, so the export still runs, only without notifications.
        if (Boolean.TRUE.equals(granted)) {
            actions.startExportWithNotification();
        } else {
            actions.startExport();
        }
    }
}
