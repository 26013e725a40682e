/*
 * Accepts files by kind. Kind 6 is the only kind; any other kind throws on its first accept call
 * instead of quietly accepting or rejecting.
 */
package app.core;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

/**
 * File filter picked by kind: 6 accepts the project videos the recorder writes (.avi files).
 */
public final class MediaFileFilter implements FileFilter {
    public final int kind;

    public MediaFileFilter(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean accept(File file) {
        switch (this.kind) {
            case 6:
                // Directories are rejected. Lowercasing with Locale.US makes ".AVI" match too,
                // without locale-specific case rules.
                return file.isFile() && file.getName().toLowerCase(Locale.US).endsWith(".avi");
            default:
                throw new IllegalStateException("Unknown file filter kind: " + this.kind);
        }
    }
}
