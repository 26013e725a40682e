/*
 * Observes values for a settings screen and updates its preferences in place. The kind chosen at
 * construction decides how each value is read. Kind 0 takes a list and, when it is null or empty,
 * labels video sizes taller than 480 as premium and resets a stored size that is too tall to the
 * default. Kind 1 takes a LoadResult and shows or hides a blocking progress dialog. Any other kind
 * takes a LoadResult with a status. It fills the camera list from CameraInfoCache.INSTANCE and
 * shows only the preferences that fit the selected camera's facing.
 */
package app.core;

import android.app.ProgressDialog;
import android.hardware.Camera;

import androidx.lifecycle.Observer;
import androidx.preference.ListPreference;

import com.alvomex.R;

import java.util.List;

public final class CameraSettingsCallback implements Observer {
    /**
     * Selects the branch in onChanged: 0, 1, or any other value for camera status.
     */
    public final int kind;
    /**
     * Fragment whose preferences, prefs and progress dialog field each call reads and rewrites.
     */
    public final SettingsFragment settingsFragment;

    public CameraSettingsCallback(SettingsFragment settingsFragment, int kind) {
        this.kind = kind;
        this.settingsFragment = settingsFragment;
    }

    @Override
    public final void onChanged(Object value) {
        SettingsFragment sf = settingsFragment;
        switch (kind) {
            case 0:
                // The relabelling below runs only for a null or empty list; a non-empty list
                // leaves the entries untouched.
                List list = (List) value;
                if (list == null || list.isEmpty()) {
                    String[] entries = sf.getResources().getStringArray(R.array.recVideoSizeNames);
                    for (int i = 0; i < entries.length; i++) {
                        // Each entry is read as width x height, so "1280x720" gives height 720 and
                        // becomes "1280x720 (premium)", while "640x480" stays as it is.
                        String[] parts = entries[i].split("x");
                        // the first part must be numeric as well
                        Integer.parseInt(parts[0]);
                        if (Integer.parseInt(parts[1]) > 480) {
                            entries[i] = new StringBuilder().append(entries[i]).append(" (premium)").toString();
                        }
                    }
                    sf.videoSizePref.setEntries(entries);
                    // If the stored choice is itself taller than 480, both the value and the
                    // default fall back to the default size string, so the selection does not stay
                    // on a premium size.
                    CameraSize size = CameraSize.parse(sf.videoSizePref.getValue());
                    if (size.height > 480) {
                        String newDef = sf.getString(R.string.defaultVideoSizeValue);
                        sf.videoSizePref.setValue(newDef);
                        sf.videoSizePref.setDefaultValue(newDef);
                    }
                }
                break;
            case 1:
                LoadResult databaseStatus = (LoadResult) value;
                if (databaseStatus != null) {
                    if (databaseStatus.isLoading()) {
                        // Any dialog already showing is dismissed first, so a repeated loading
                        // value does not stack dialogs.
                        if (sf.progressDialog != null) {
                            sf.progressDialog.dismiss();
                        }
                        sf.progressDialog = new ProgressDialog(sf.requireContext());
                        sf.progressDialog.setIndeterminate(true);
                        sf.progressDialog.setMessage(sf.getString(R.string.msg_cleaning_db));
                        // The user cannot cancel it; it closes only when a value that is not
                        // loading arrives.
                        sf.progressDialog.setCancelable(false);
                        sf.progressDialog.show();
                    } else if (sf.progressDialog != null) {
                        sf.progressDialog.dismiss();
                        sf.progressDialog = null;
                    }
                }
                break;
            default:
                LoadResult st = (LoadResult) value;
                if (st != null) {
                    int status = st.status;
                    // Status 1 fills the camera preferences, status 2 reports a detection error,
                    // and any other value only disables the camera category.
                    if (status == 1) {
                        sf.cameraCategoryPref.setEnabled(true);
                        CameraInfoCache cic = CameraInfoCache.INSTANCE;
                        int numCameras = cic.cameraCount;
                        // A choice is offered only when there is more than one camera to pick
                        // from.
                        sf.cameraListPref.setEnabled(numCameras > 1);
                        CharSequence[] entries2 = new CharSequence[numCameras];
                        CharSequence[] entryValues = new CharSequence[numCameras];
                        // Both arrays are filled in the loop below, one label and one index string
                        // per camera.
                        sf.cameraListPref.setEntries(entries2);
                        ListPreference camListPref = sf.cameraListPref;
                        camListPref.setEntryValues(entryValues);
                        if (numCameras == 0) {
                            camListPref.setSummary(camListPref.getContext().getString(R.string.err_no_cameras_found));
                        } else {
                            try {
                                for (int index = 0; index < numCameras; index++) {
                                    // Label order: a camera with no info gets an error naming its
                                    // index, a front camera gets the front name, one facing 0
                                    // (back in Camera.CameraInfo) gets the back name, and anything
                                    // else gets "Camera n".
                                    entries2[index] = cic.getCameraInfo(index) == null
                                            ? sf.getString(R.string.err_camera_n_access, Integer.valueOf(index))
                                            : cic.isFrontCamera(index) ? sf.getString(R.string.pref_camera_front_name)
                                            : cic.hasCamera(index) && ((Camera.CameraInfo) cic.cameraInfos.get(index)).facing == 0
                                            ? sf.getString(R.string.pref_camera_back_name) : "Camera " + index;
                                    entryValues[index] = Integer.toString(index);
                                }
                                int cam = sf.prefs.getInt("key_cam_id", 0);
                                // A stored id past the last camera falls back to 0; with 2
                                // cameras, a stored 3 becomes 0.
                                if (cam > numCameras - 1) {
                                    cam = 0;
                                }
                                camListPref.setValueIndex(cam);
                                sf.cameraListPref.setSummary(sf.cameraListPref.getEntry());
                            } catch (Exception e) {
                                Logger.report(e);
                                sf.cameraListPref.setEnabled(false);
                                ListPreference camListPref2 = sf.cameraListPref;
                                camListPref2.setSummary(camListPref2.getContext().getString(R.string.err_camera_access));
                            }
                        }
                        CameraInfoCache cic2 = CameraInfoCache.INSTANCE;
                        int frontId = cic2.frontCameraId;
                        // A negative id means no such camera, so its preference is disabled
                        // instead of filled.
                        if (frontId >= 0) {
                            SettingsFragment.setCameraSelection(sf.frontCameraPref, frontId);
                        } else {
                            sf.frontCameraPref.setEnabled(false);
                        }
                        int backId = cic2.backCameraId;
                        if (backId >= 0) {
                            SettingsFragment.setCameraSelection(sf.backCameraPref, backId);
                        } else {
                            sf.backCameraPref.setEnabled(false);
                        }
                        int count = cic2.cameraCount;
                        // Same clamping as above, applied to the id used for visibility.
                        int cam2 = sf.prefs.getInt("key_cam_id", 0);
                        if (cam2 > count - 1) {
                            cam2 = 0;
                        }
                        // With no cameras, every camera-specific preference is hidden.
                        if (cic2.cameraCount == 0) {
                            sf.focusPref.setVisible(false);
                            sf.zoomPref.setVisible(false);
                            sf.frontCameraPref.setVisible(false);
                            sf.stabilizationPref.setVisible(false);
                            sf.previewPref.setVisible(false);
                            sf.backCameraPref.setVisible(false);
                        } else {
                            // Focus, zoom and front settings show only for a front camera;
                            // stabilization, preview and back settings show only for a camera
                            // facing 0.
                            boolean z2 = cic2.isFrontCamera(cam2);
                            sf.focusPref.setVisible(z2);
                            sf.zoomPref.setVisible(z2);
                            sf.frontCameraPref.setVisible(z2);
                            boolean isBack = cic2.hasCamera(cam2) && ((Camera.CameraInfo) cic2.cameraInfos.get(cam2)).facing == 0;
                            sf.stabilizationPref.setVisible(isBack);
                            sf.previewPref.setVisible(isBack);
                            sf.backCameraPref.setVisible(isBack);
                        }
                    } else if (status == 2) {
                        sf.cameraCategoryPref.setEnabled(false);
                        sf.cameraListPref.setEnabled(false);
                        ListPreference camListPref3 = sf.cameraListPref;
                        camListPref3.setSummary(camListPref3.getContext().getString(R.string.err_camera_detect));
                    } else {
                        sf.cameraCategoryPref.setEnabled(false);
                    }
                }
                break;
        }
    }
}
