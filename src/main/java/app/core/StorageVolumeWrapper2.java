/*
 * Wraps an android.os.storage.StorageVolume object and reads its path, description, uuid, state
 * and primary flag through reflection. The Method handles live in static fields, looked up once by
 * double-checked locking on the volatile initialized flag the first time the constructor runs in a
 * mode other than 1. wrap uses mode 1, which stores the object without touching those fields. Each
 * getter invokes a cached method on volume. On an access or invocation failure it prints the stack
 * trace and returns a fallback: null, "Unknown volume", false or "unknown".
 */
package app.core;

import android.content.Context;

import java.util.Objects;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class StorageVolumeWrapper2 implements StorageInfo, TaskHandle {
    public final Object volume;
    public static volatile boolean initialized;
    public static Method getDescriptionMethod;
    public static Method getUuidMethod;
    public static Method getStateMethod;
    public static Method isPrimaryMethod;
    public static Method getPathFileMethod;

    public static StorageVolumeWrapper2 wrap(Object obj) {
        if (obj == null) {
            throw new NullPointerException("instance cannot be null");
        }
        // Mode 1 does not load the Method handles; the getters rely on an earlier construction in
        // another mode having set them.
        return new StorageVolumeWrapper2(1, obj);
    }

    public StorageVolumeWrapper2(int mode, Object obj) {
        switch (mode) {
            case 1:
                this.volume = obj;
                return;
            default:
                this.volume = obj;
                // The unsynchronized check avoids locking once setup is done; the second check,
                // inside the class lock, stops two threads from both doing the lookup.
                if (!initialized) {
                    synchronized (StorageVolumeWrapper2.class) {
                        if (!initialized) {
                            try {
                                Class<?> cls = Class.forName("android.os.storage.StorageVolume");
                                getDescriptionMethod = cls.getMethod("getDescription", new Class[]{Context.class});
                                getUuidMethod = cls.getMethod("getUuid", new Class[0]);
                                getStateMethod = cls.getMethod("getState", new Class[0]);
                                isPrimaryMethod = cls.getMethod("isPrimary", new Class[0]);
                                // The result is not kept, but a missing isEmulated method still
                                // throws here and aborts initialization.
                                cls.getMethod("isEmulated", new Class[0]);
                                getPathFileMethod = cls.getMethod("getPathFile", new Class[0]);
                                // Set last, after every handle is assigned, so a thread that reads
                                // true through the volatile flag also sees the handles.
                                initialized = true;
                            } catch (Throwable th) {
                                // Any lookup failure propagates unchecked and leaves initialized
                                // false, so the next construction tries again.
                                throw sneakyThrow(th);
                            }
                        }
                    }
                }
                return;
        }
    }

    @Override
    public File getFile() {
        try {
            return (File) getPathFileMethod.invoke(this.volume, new Object[0]);
        } catch (IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String getDescription(Context context) {
        try {
            return (String) getDescriptionMethod.invoke(this.volume, new Object[]{context});
        } catch (IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
            return "Unknown volume";
        }
    }

    @Override
    public boolean isPrimary() {
        try {
            Boolean bool = (Boolean) isPrimaryMethod.invoke(this.volume, new Object[0]);
            // A null result from isPrimary throws NullPointerException here; the catch clause does
            // not cover that exception.
            Objects.requireNonNull(bool);
            return bool.booleanValue();
        } catch (IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public String getPath() {
        // Passes on getFile's null when the reflective call fails.
        File pathFile = getFile();
        if (pathFile == null) {
            return null;
        }
        return pathFile.getAbsolutePath();
    }

    @Override
    public String getUuid() {
        try {
            return (String) getUuidMethod.invoke(this.volume, new Object[0]);
        } catch (IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public Object get() {
        return this.volume;
    }

    @Override
    public String getState() {
        try {
            return (String) getStateMethod.invoke(this.volume, new Object[0]);
        } catch (IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
            return "unknown";
        }
    }

    // Rethrows checked reflection exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic erasure makes this cast unchecked, so any throwable, checked or not, escapes
        // without a throws clause.
        throw (T) thrown;
    }
}
