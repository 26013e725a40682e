/*
 * Static file helpers: a recursive directory copy that never overwrites existing files, a copy of
 * one file into a stream the caller owns, and string handling for file names and extensions.
 */
package app.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers.
 */
public final class Preconditions {

    private Preconditions() {
    }

    /**
     * Copies the contents of sourceDir into destDir, recursing into subfolders. Files that destDir
     * already holds (such as the app's own database) are kept as they are.
     */
    public static void copyDirectory(File sourceDir, File destDir) throws IOException {
        // An existing folder is reused, and mkdirs also creates missing parents; if that fails,
        // the copy stops with an IOException before any file is touched.
        if (!destDir.isDirectory() && !destDir.mkdirs()) {
            throw new IOException("Cannot create directory " + destDir);
        }
        File[] files = sourceDir.listFiles();
        // listFiles gives null when sourceDir is not a readable folder; that case is reported
        // rather than treated as empty.
        if (files == null) {
            throw new IOException("Cannot list directory " + sourceDir);
        }
        for (File file : files) {
            File target = new File(destDir, file.getName());
            if (file.isDirectory()) {
                copyDirectory(file, target);
            } else if (!target.exists()) {
                try (InputStream in = new FileInputStream(file);
                     OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[65536];
                    int n;
                    // read returns -1 at the end of the file, so the loop stops on any count that
                    // is not positive.
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
                // The copy takes the source's modification time, so a date read from lastModified
                // stays that of the original.
                target.setLastModified(file.lastModified());
            }
        }
    }

    /** Copies the file's bytes into out (which stays open). */
    public static void copyFile(File source, OutputStream out) throws IOException {
        try (InputStream in = new FileInputStream(source)) {
            byte[] buffer = new byte[65536];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }

    /** name with its extension (from the last dot) replaced by ext, which includes the dot. */
    public static String replaceExtension(String name, String ext) {
        int separator = name.lastIndexOf('.');
        // A dot at index 0 does not count as an extension: ".nomedia" with ".mp4" gives
        // ".nomedia.mp4", while "clip.avi" gives "clip.mp4".
        return (separator > 0 ? name.substring(0, separator) : name) + ext;
    }

    /** The text after the last dot of the path's file name; "" for none or a null path. */
    public static String getExtension(String path) {
        if (path != null) {
            // Only the file name is searched, so a dot in a folder name is never used: "/a.b/clip"
            // gives "".
            String name = new File(path).getName();
            int separator = name.lastIndexOf('.');
            if (separator > 0) {
                return name.substring(separator + 1);
            }
        }
        return "";
    }
}
