/*
 * The main settings screen, built from the preferences XML. onCreatePreferences finds the
 * preferences and hooks the camera-id and speed lists so they write typed values. onViewCreated
 * connects three LiveData sources to CameraSettingsCallback and starts a one-off camera lookup on
 * a background thread. While the screen is resumed, a change to the video size or the camera runs
 * the matching callback again with the current value, and setCameraSelection trims a focus-mode
 * list to what a camera supports.
 */
package app.core;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.alvomex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The main settings screen (R.xml.preferences). CameraSettingsCallback fills it: kind 0 marks the
 * premium video sizes while nothing is owned, kind 1 shows the database cleaning, kind 2 lists
 * the cameras found and shows the settings of the selected one. The camera list and the speed are
 * stored as the int and float the app reads.
 */
public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {
    /** State of the project database cleaning that a storage change starts. */
    public static final MutableLiveData<LoadResult> databaseCleaning = new MutableLiveData<>();

    public ListPreference videoSizePref;
    public ListPreference cameraListPref;
    /** The front camera's focus mode; its flips are focusPref (x) and zoomPref (y). */
    public ListPreference frontCameraPref;
    public Preference focusPref;
    public Preference zoomPref;
    /** The back camera's focus mode; its flips are stabilizationPref (x) and previewPref (y). */
    public ListPreference backCameraPref;
    public Preference stabilizationPref;
    public Preference previewPref;
    public Preference cameraCategoryPref;
    /**
     * Kept in a field so onDestroyView can dismiss it.
     */
    public ProgressDialog progressDialog;
    public SharedPreferences prefs;
    /** Cameras found: 0 while looking, 1 found, 2 failed. */
    public final MutableLiveData<LoadResult> cameraStatus = new MutableLiveData<>(LoadResult.loading(null));

    @Override
    public void onCreatePreferences(@Nullable Bundle savedInstanceState, @Nullable String rootKey) {
        setPreferencesFromResource(R.xml.preferences, rootKey);
        // prefs comes from the app's own preference manager, and the listeners below write to it
        // directly.
        prefs = AppPreferenceManager.getSharedPreferences(requireContext());
        cameraCategoryPref = findPreference("category_camera");
        cameraListPref = findPreference("key_cam_id");
        videoSizePref = findPreference(getString(R.string.key_pref_video_size));
        frontCameraPref = findPreference("key_cam_focus_mode_front");
        focusPref = findPreference("key_cam_flip_x_front");
        zoomPref = findPreference("key_cam_flip_y_front");
        backCameraPref = findPreference("key_cam_focus_mode_back");
        stabilizationPref = findPreference("key_cam_flip_x_back");
        previewPref = findPreference("key_cam_flip_y_back");
        // The list holds strings, and the listener also writes the choice as an int under
        // key_cam_id, so "1" becomes 1. Returning true accepts the change.
        cameraListPref.setOnPreferenceChangeListener((preference, value) -> {
            prefs.edit().putInt("key_cam_id", Integer.parseInt((String) value)).apply();
            return true;
        });
        ListPreference speedPref = findPreference("key_trick_factor");
        // The stored speed is a float, so the list's string value is set from it.
        // Float.toString(1.0F) is "1.0", so an entry value must read exactly that to be selected.
        speedPref.setValue(Float.toString(prefs.getFloat("key_trick_factor", 1.0F)));
        speedPref.setOnPreferenceChangeListener((preference, value) -> {
            // The chosen string is parsed and stored as a float, so "0.5" is stored as 0.5f.
            prefs.edit().putFloat("key_trick_factor", Float.parseFloat((String) value)).apply();
            return true;
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The observers follow the view's lifecycle, so they stop when the view is destroyed and
        // are added again for a new view.
        ServiceHub.instance.ownedSkusFlow.observe(getViewLifecycleOwner(), new CameraSettingsCallback(this, 0));
        databaseCleaning.observe(getViewLifecycleOwner(), new CameraSettingsCallback(this, 1));
        cameraStatus.observe(getViewLifecycleOwner(), new CameraSettingsCallback(this, 2));
        // cameraStatus lives as long as the fragment, not the view. Once the lookup has finished,
        // a new view does not start another.
        if (cameraStatus.getValue().isLoading()) {
            // The lookup runs on its own thread, and its outcome is posted back with postValue.
            new Thread(() -> {
                try {
                    cameraStatus.postValue(LoadResult.success(CameraInfoCache.INSTANCE));
                } catch (Throwable t) {
                    Logger.logError(t);
                    cameraStatus.postValue(LoadResult.error(t));
                }
            }, "CameraInfo").start();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is registered only while the screen is resumed, so changes made while it is
        // paused do not touch it.
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The dialog is dismissed together with the view, so it does not outlive the window it was
        // shown in.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroyView();
    }

    /** A new video size is checked against what is owned; a new camera shows its settings. */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (getString(R.string.key_pref_video_size).equals(key)) {
            // The callback runs directly with the current value, because the LiveData itself has
            // not changed.
            new CameraSettingsCallback(this, 0).onChanged(ServiceHub.instance.ownedSkusFlow.getValue());
        } else if ("key_cam_id".equals(key)) {
            new CameraSettingsCallback(this, 2).onChanged(cameraStatus.getValue());
        }
    }

    /**
     * Limits a focus mode list to the modes the camera reports; the list stays as it is when the
     * camera cannot be opened or reports none.
     */
    public static void setCameraSelection(ListPreference focusModePref, int cameraId) {
        List<String> modes = null;
        Camera camera = null;
        try {
            // Camera.open throws when the camera is busy or the id is invalid; the error is logged
            // and the list is left as it is.
            camera = Camera.open(cameraId);
            modes = camera.getParameters().getSupportedFocusModes();
        } catch (Exception e) {
            Logger.logError(e);
        } finally {
            // The finally block releases the camera even when reading its parameters fails, so
            // other code can open it.
            if (camera != null) {
                camera.release();
            }
        }
        if (modes == null || modes.isEmpty()) {
            return;
        }
        CharSequence[] entries = focusModePref.getEntries();
        CharSequence[] values = focusModePref.getEntryValues();
        ArrayList<CharSequence> keptEntries = new ArrayList<>();
        ArrayList<CharSequence> keptValues = new ArrayList<>();
        // Entries and values are parallel arrays, so one index keeps them aligned. Example: values
        // auto, continuous-video and fixed, with camera modes auto and fixed, keep only auto and
        // fixed.
        for (int i = 0; i < values.length; i++) {
            if (modes.contains(values[i].toString())) {
                keptEntries.add(entries[i]);
                keptValues.add(values[i]);
            }
        }
        // When no value matches, the full list is kept instead of an empty one.
        if (keptValues.isEmpty()) {
            return;
        }
        focusModePref.setEntries(keptEntries.toArray(new CharSequence[0]));
        focusModePref.setEntryValues(keptValues.toArray(new CharSequence[0]));
        // If the selected mode was dropped, the first mode kept becomes the value.
        if (focusModePref.findIndexOfValue(focusModePref.getValue()) < 0) {
            focusModePref.setValue(keptValues.get(0).toString());
        }
    }
}
