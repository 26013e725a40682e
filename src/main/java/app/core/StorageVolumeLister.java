/*
 * Lists the device's storage volumes as StorageVolumeWrapper objects. On API 24 and above it uses
 * StorageManager.getStorageVolumes. Below that it calls getVolumeList on the StorageManager
 * through reflection, with the Method looked up once and cached in a static field shared by all
 * instances. Each non-null volume gets one wrapper, whose delegate type depends on the API level.
 */
package app.core;

import android.content.Context;
import android.os.Build;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class StorageVolumeLister {
    public static Method getVolumeListMethod;
    public static volatile boolean reflectionReady;
    public final StorageManager storageManager;

    public StorageVolumeLister(Context context) {
        this.storageManager = (StorageManager) context.getSystemService("storage");
        // Double-checked locking: the volatile flag lets later constructions skip the lock, and
        // the second check inside the lock stops concurrent first constructions from repeating the
        // lookup.
        if (Build.VERSION.SDK_INT < 24 && !reflectionReady) {
            synchronized (StorageVolumeLister.class) {
                if (!reflectionReady) {
                    try {
                        getVolumeListMethod = this.storageManager.getClass().getMethod("getVolumeList", new Class[0]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The flag is set even when the lookup failed, so a failed lookup is not
                    // retried.
                    reflectionReady = true;
                }
            }
        }
    }

    public final ArrayList<StorageVolumeWrapper> listVolumes() {
        List arrayList;
        Object[] objArr = null;
        if (Build.VERSION.SDK_INT >= 24) {
            arrayList = new ArrayList(this.storageManager.getStorageVolumes());
        } else {
            try {
                objArr = (Object[]) getVolumeListMethod.invoke(this.storageManager, new Object[0]);
            } catch (IllegalAccessException | InvocationTargetException e) {
                e.printStackTrace();
            }
            // A failed or null reflective call leaves an empty array, so the method then returns
            // an empty list.
            if (objArr == null) {
                objArr = new Object[0];
            }
            arrayList = Arrays.asList(objArr);
        }
        ArrayList<StorageVolumeWrapper> arrayList2 = new ArrayList<>();
        // Null entries are skipped, and every other entry yields exactly one wrapper.
        for (Object obj : arrayList) {
            if (obj != null) {
                StorageVolumeWrapper storageVolumeWrapper = new StorageVolumeWrapper();
                try {
                    if (false) {
                        // lets the ClassNotFoundException handler below compile
                        throw (ClassNotFoundException) null;
                    }
                    if (Build.VERSION.SDK_INT >= 24) {
                        storageVolumeWrapper.delegate = new StorageVolumeCompat((StorageVolume) obj);
                    } else {
                        storageVolumeWrapper.delegate = new StorageVolumeWrapper2(0, obj);
                    }
                } catch (NoSuchMethodException | ClassNotFoundException e2) {
                    e2.printStackTrace();
                    storageVolumeWrapper.delegate = null;
                }
                arrayList2.add(storageVolumeWrapper);
            }
        }
        return arrayList2;
    }
}
