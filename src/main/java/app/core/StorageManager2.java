/*
 * Chooses and tracks the app's AlvoMex storage directory and lists the directories in which to
 * scan for or store videos. getInstance builds a double-checked volatile singleton from the
 * application context. The constructor takes the first external directory as the default, resolves
 * the current choice from the "key_storage_dir" preference, and then listens so a change to that
 * key triggers a fresh resolution. Directory lists come from the context's external files and
 * media directories, or from a StorageVolumeLister that gives one root per volume. getStorageDir
 * and updateStorageDir share this instance's monitor.
 */
package app.core;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class StorageManager2 implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * volatile lets the unsynchronized first null check in getInstance see a fully constructed
     * instance.
     */
    public static volatile StorageManager2 instance = null;

    public final File defaultDir;
    public File storageDir;
    public final Context appContext;

    public StorageManager2(Context context) {
        Context appContext = context.getApplicationContext();
        this.appContext = appContext;
        // An empty list throws here. A null first entry yields a relative "AlvoMex" path, because
        // File treats a null parent as absent.
        List<File> dirs = this.getExternalDirs();
        File baseDir = dirs.get(0);
        this.defaultDir = new File(baseDir, "AlvoMex");
        this.storageDir = this.defaultDir;
        // Resolves storageDir from the preferences once, before registering for later changes.
        this.updateStorageDir();
        SharedPreferences preferences =
                AppPreferenceManager.getSharedPreferences(appContext);
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Get the singleton instance of this class.
     *
     * @param context the current context
     * @return the singleton instance.
     */
    public static StorageManager2 getInstance(Context context) {
        // The class lock is taken only while no instance exists. Once one is built, the context
        // passed to later calls is ignored.
        if (instance == null) {
            synchronized (StorageManager2.class) {
                if (instance == null) {
                    instance = new StorageManager2(context);
                }
            }
        }
        return instance;
    }

    /**
     * Get the database file.
     *
     * @return the database file.
     */
    public static File getDatabaseFile() {
        // Fixed path under the primary external storage root, independent of storageDir and of any
        // instance.
        File appDir = new File(Environment.getExternalStorageDirectory(), "AlvoMex");
        return new File(appDir, "alvomex.db");
    }

    /**
     * Get a list of directories to scan for videos to import.
     *
     * @return directories to scan for videos.
     */
    public final ArrayList<File> getImportDirs() {
        ArrayList<File> importDirs = new ArrayList<>();
        Context context = this.appContext;
        // Null entries in the array are skipped. Each remaining directory yields an Import
        // subdirectory whether or not it exists.
        File[] dirs = context.getExternalMediaDirs();
        if (dirs != null) {
            for (File dir : dirs) {
                if (dir == null) {
                    continue;
                }
                File importDir = new File(dir, "Import");
                importDirs.add(importDir);
            }
        }
        return importDirs;
    }

    /**
     * Get the current preferred storage directory.
     *
     * @return the current storage directory.
     */
    public final synchronized File getStorageDir() {
        return this.storageDir;
    }

    /**
     * Get a list of directories to scan for video files.
     *
     * @return directories to scan for the video files.
     */
    public final ArrayList<File> getStorageDirs() {
        ArrayList<File> storageDirs = new ArrayList<>();
        Context context = this.appContext;
        // Apart from the Import directories, entries are added only on API 30 or later, when the
        // database file exists and either write permission with legacy storage or all-files access
        // is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            boolean havePermission = CallbackSubscriber.hasPermission(context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            File databaseFile = StorageManager2.getDatabaseFile();
            boolean hasDatabase = databaseFile.exists();
            boolean legacyStorage = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                    !Environment.isExternalStorageLegacy()) {
                legacyStorage = false;
            }
            boolean manageStorage = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
                    Environment.isExternalStorageManager();
            // The grouping is (permission and legacy) or manager access, all combined with
            // hasDatabase. For example, manager access without the database file adds nothing.
            if ((havePermission && legacyStorage || manageStorage) && hasDatabase) {
                File[] files = this.getExternalFileDirs();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    for (File file : files) {
                        if (file == null) {
                            continue;
                        }
                        File videoDir = new File(file, "AlvoMex");
                        // Only AlvoMex directories that already exist are listed.
                        if (videoDir.exists()) {
                            storageDirs.add(videoDir);
                        }
                    }
                } else if (files[0] != null) {
                    File videoDir = new File(files[0], "AlvoMex");
                    storageDirs.add(videoDir);
                }
            }
        }
        // Import directories are appended last in every case, so they follow any AlvoMex
        // directories.
        storageDirs.addAll(this.getImportDirs());
        return storageDirs;
    }

    /**
     * Get a list of directories where video files can be stored.
     *
     * @return directories that can hold video files.
     */
    public final ArrayList<File> getVideoDirs() {
        ArrayList<File> videoDirs = new ArrayList<>();
        for (File dir : this.getExternalDirs()) {
            if (dir == null) {
                continue;
            }
            // Each non-null external directory yields an AlvoMex child whether or not it exists.
            // updateStorageDir accepts a stored path only if it appears in this list.
            File videoDir = new File(dir, "AlvoMex");
            videoDirs.add(videoDir);
        }
        return videoDirs;
    }

    @SuppressWarnings("deprecation")
    public final List<File> getExternalDirs() {
        Context context = this.appContext;
        // On API 30 and later, the app-specific external files directories are returned as the
        // context reports them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            File[] dirs = context.getExternalFilesDirs(null);
            return Arrays.asList(dirs);
        }
        File[] files = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ?
                this.getExternalFileDirs() : context.getExternalFilesDirs(null);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            if (files.length > 0) {
                // Below API 30 the first entry is replaced with the shared external storage root,
                // so the default video directory becomes root/AlvoMex.
                files[0] = Environment.getExternalStorageDirectory();
            }
        }
        return Arrays.asList(files);
    }

    /**
     * Each volume from StorageVolumeLister that reports a non-null file contributes it, and
     * volumes without one are dropped, so array positions need not match the volume order.
     */
    public final File[] getExternalFileDirs() {
        Context context = this.appContext;
        StorageVolumeLister volumeLister = new StorageVolumeLister(context);
        ArrayList<File> files = new ArrayList<>();
        for (StorageVolumeWrapper volume : volumeLister.listVolumes()) {
            File dir = volume.getFile();
            if (dir != null) {
                files.add(dir);
            }
        }
        return files.toArray(new File[0]);
    }

    public final void updateStorageDir() {
        Context context = this.appContext;
        SharedPreferences preferences =
                AppPreferenceManager.getSharedPreferences(context);
        // Whether the key is present decides between honoring the stored path and writing the
        // default back.
        boolean persistentPath = preferences.contains("key_storage_dir");
        File defaultDir = this.defaultDir;
        File defaultPrefDir = new File(
                preferences.getString("key_storage_dir", defaultDir.getPath()));
        // File.equals compares paths, so the stored path must match a current AlvoMex directory
        // exactly.
        if (persistentPath && this.getVideoDirs().contains(defaultPrefDir)) {
            defaultDir = defaultPrefDir;
        } else {
            // A missing stored path, or one that is no longer listed, is overwritten with the
            // default directory's absolute path, and the default is used.
            SharedPreferences preferences2 = context.getSharedPreferences(
                    AppPreferenceManager.getDefaultSharedPreferencesName(context),
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor2 = preferences2.edit();
            // apply commits the edit in memory at once and writes it to disk asynchronously.
            editor2.putString("key_storage_dir", defaultDir.getAbsolutePath()).apply();
        }
        synchronized (this) {
            // Uses the same monitor as getStorageDir, so readers on other threads see the new
            // directory once it is set.
            this.storageDir = defaultDir;
        }
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // Each resolution starts a new thread running PreviewStartTask with code 1, this manager
        // and the current thread's stack trace.
        new Thread(new PreviewStartTask(1, this, stackTrace)).start();
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Other keys are ignored. A change to the storage key reruns the whole resolution,
        // including any write-back of the default.
        if ("key_storage_dir".equals(key)) {
            this.updateStorageDir();
        }
    }

}
