/*
 * Reads the symbolic link /proc/self/fd/<n> for the descriptor's number; a failed read throws
 * ErrnoException.
 */
package app.core;

import android.os.ParcelFileDescriptor;
import android.system.ErrnoException;
import android.system.Os;

/**
 * The file path an open descriptor refers to, read from /proc/self/fd.
 */
public final class FdUtils {
    private FdUtils() {
    }

    public static String getPath(ParcelFileDescriptor descriptor) throws ErrnoException {
        return Os.readlink("/proc/self/fd/" + descriptor.getFd());
    }
}
