/*
 * Accepts regular files whose name ends in .mp4 in any case, such as clip.MP4; directories never
 * pass.
 */
package app.core;

import java.io.File;
import java.io.FileFilter;

/**
 * Kind 7: the MP4 files an export leaves in the external cache directory.
 */
public final class ExportFileFilter implements FileFilter {
    public final int kind;

    public ExportFileFilter(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean accept(File file) {
        return file.isFile() && file.getName().toLowerCase().endsWith(".mp4");
    }
}
