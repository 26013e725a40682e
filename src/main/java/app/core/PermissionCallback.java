/*
 * One object acts as both the multiple-permission result callback and the dialog result listener,
 * and forwards each to the fragment it was made for.
 */
package app.core;

import android.os.Bundle;

import androidx.activity.result.ActivityResultCallback;
import androidx.fragment.app.FragmentResultListener;

import java.util.Map;

/**
 * Hands the permission request's result and the answers of its dialogs back to the
 * PermissionRequestFragment.
 */
public final class PermissionCallback implements ActivityResultCallback<Map<String, Boolean>>, FragmentResultListener {
    public final PermissionRequestFragment fragment;

    public PermissionCallback(PermissionRequestFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onActivityResult(Map<String, Boolean> result) {
        fragment.onPermissionsResult(result);
    }

    @Override
    public void onFragmentResult(String requestKey, Bundle result) {
        // The request key is passed on unchanged, so the static handler can tell the results
        // apart.
        PermissionRequestFragment.handleDialogResult(fragment, requestKey, result);
    }
}
