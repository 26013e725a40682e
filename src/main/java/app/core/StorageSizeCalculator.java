/*
 * Holds a context and offers a recursive helper that totals the byte length of a single file or of
 * every file under a folder.
 */
package app.core;

import android.content.Context;

import java.io.File;

public final class StorageSizeCalculator {
    public final Context context;

    public static long computeSize(File folder) {
        long size = 0;
        if (!folder.isDirectory()) {
            return folder.length();
        }
        File[] files = folder.listFiles();
        // listFiles gives null for a folder it cannot list, and such a folder adds zero.
        if (files != null) {
            for (File file : files) {
                size += computeSize(file);
            }
        }
        return size;
    }

    public StorageSizeCalculator(Context context) {
        this.context = context;
    }
}
