/*
 * Wraps a StorageVolume to answer StorageInfo queries for description, primary flag, directory,
 * path, UUID and state. From API 30 the directory comes from getDirectory; below it, from
 * getPathFile, looked up reflectively once per process and kept in a static field shared by all
 * instances.
 */
package app.core;

import android.content.Context;
import android.os.Build;
import android.os.storage.StorageVolume;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class StorageVolumeCompat implements StorageInfo {

    public final StorageVolume volume;
    public static Method pathMethod;
    /**
     * volatile so the unlocked check in the constructor sees the Method stored before the flag was
     * set.
     */
    public static volatile boolean pathMethodResolved = false;

    public StorageVolumeCompat(StorageVolume volume) throws NoSuchMethodException {
        this.volume = volume;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R || pathMethodResolved)
            return;

        synchronized (StorageVolumeCompat.class) {
            // Re-checked under the class lock so concurrent constructors look the method up only
            // once.
            if (pathMethodResolved)
                return;

            // If absent, NoSuchMethodException leaves the constructor and the flag stays false, so
            // the next construction tries again.
            pathMethod = StorageVolume.class.getMethod("getPathFile");
            pathMethodResolved = true;
        }
    }

    @Override
    public final String getDescription(Context context) {
        return volume.getDescription(context);
    }

    @Override
    public final boolean isPrimary() {
        return volume.isPrimary();
    }

    /**
     * Returns null if the reflective call fails. getPath then returns null too.
     */
    @Override
    public final File getFile() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return volume.getDirectory();
        }

        try {
            return (File) pathMethod.invoke(volume);
        } catch (IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public final String getPath() {
        File file = this.getFile();
        return file == null ? null : file.getAbsolutePath();
    }

    @Override
    public final String getUuid() {
        return volume.getUuid();
    }

    @Override
    public final String getState() {
        return volume.getState();
    }
}
