/*
 * Declares the read-only view of a storage volume that storage code queries. Only getDescription
 * takes a Context; the other accessors need none.
 */
package app.core;

import android.content.Context;

import java.io.File;

/**
 * One storage volume: its root directory, root path, user-visible description, whether it is the
 * primary volume, its UUID (null for the primary volume) and its mount state.
 */
public interface StorageInfo {
    File getFile();

    String getPath();

    String getDescription(Context context);

    boolean isPrimary();

    String getUuid();

    String getState();
}
