/*
 * Builds the recording-location list from StorageManager2's video directories and marks the
 * current one. It flags an unwritable current directory in the summary. It hands each choice to a
 * ProjectStore listener and, while the page is resumed, starts a background database cleanup
 * whenever key_storage_dir is stored. The cleanup reports loading, success or error through
 * SettingsFragment.databaseCleaning.
 */
package app.core;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.preference.ListPreference;

import com.alvomex.GarudaApplication;
import com.alvomex.R;

import java.io.File;
import java.util.ArrayList;

/**
 * The storage page of the settings: where recordings are kept (key_storage_dir), chosen among
 * the app's video directories. A change is checked and warned about by ProjectStore's preference
 * listener; once stored, the project database is cleaned of projects whose files are gone.
 */
public final class StorageSettings extends SettingsPageFragment {
    public ListPreference locationPreference;

    @Override
    public void onCreatePreferences(@Nullable Bundle savedInstanceState, @Nullable String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);
        // The screen must contain this key: a null result would make the setEntries call below
        // throw.
        locationPreference = findPreference("key_storage_dir");
        StorageManager2 storage = StorageManager2.getInstance(requireContext());
        ArrayList<File> dirs = storage.getVideoDirs();
        // Entries and entry values are the same absolute paths, so the stored preference value is
        // the path itself.
        CharSequence[] paths = new CharSequence[dirs.size()];
        for (int i = 0; i < paths.length; i++) {
            paths[i] = dirs.get(i).getAbsolutePath();
        }
        locationPreference.setEntries(paths);
        locationPreference.setEntryValues(paths);
        // The current directory comes from StorageManager2, not from the list, so it may match
        // none of the entries.
        String current = storage.getStorageDir().getAbsolutePath();
        locationPreference.setValue(current);
        // checkPath returns "" for a usable directory, so the summary is then the bare path;
        // otherwise the path is followed by the bracketed not-available note.
        locationPreference.setSummary(current.concat(checkPath(current)));
        locationPreference.setOnPreferenceChangeListener(new ProjectStore(19, this));
    }

    /**
     * "" when path is a directory recordings can be written to (made if missing), else a note
     * to show after the path.
     */
    public String checkPath(String path) {
        File dir = new File(path);
        // The mkdirs result is not checked; the isDirectory test below covers both an existing and
        // a just-created directory.
        dir.mkdirs();
        if (dir.isDirectory() && dir.canWrite()) {
            return "";
        }
        return " (" + getString(R.string.storage_not_available) + ")";
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cleanup listener is registered only between onResume and onPause, so only
        // key_storage_dir changes made while this page is resumed trigger a cleanup.
        AppPreferenceManager.getSharedPreferences(requireContext()).registerOnSharedPreferenceChangeListener(cleaner);
    }

    @Override
    public void onPause() {
        AppPreferenceManager.getSharedPreferences(requireContext()).unregisterOnSharedPreferenceChangeListener(cleaner);
        super.onPause();
    }

    /**
     * Kept in a field because SharedPreferences holds its change listeners weakly; a listener
     * created inline could be collected and stop firing.
     */
    private final android.content.SharedPreferences.OnSharedPreferenceChangeListener cleaner = (prefs, key) -> {
        if ("key_storage_dir".equals(key)) {
            cleanDatabase();
        }
    };

    /** Removes the projects whose files no longer exist, showing progress on the settings screen. */
    private static void cleanDatabase() {
        final Context context = GarudaApplication.getAppContext();
        // setValue must run on the main thread, where SharedPreferences change listeners are
        // called, so the loading state is visible before the worker starts.
        SettingsFragment.databaseCleaning.setValue(LoadResult.loading(null));
        // The removal runs off the main thread; the worker must therefore report through
        // postValue.
        new Thread(() -> {
            try {
                ProjectStore.getInstance(context).removeMissingProjects();
                SettingsFragment.databaseCleaning.postValue(LoadResult.success(null));
            } catch (Exception e) {
                // A failure is logged and published as an error result instead of propagating, so
                // the worker thread ends normally.
                Logger.logError(e);
                SettingsFragment.databaseCleaning.postValue(LoadResult.error(e));
            }
        }, "CleanDatabase").start();
    }
}
