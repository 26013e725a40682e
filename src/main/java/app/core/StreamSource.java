/*
 * Names a readable source, either an in-memory byte array or a file, and opens it as an
 * InputStream on request.
 */
package app.core;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.Serializable;

public final class StreamSource {
    public final int type;
    public final String name;
    public final String displayName;

    public final Serializable source;

    /**
     * source must be a byte[] when type is 0 and a File otherwise, or openStream fails with
     * ClassCastException.
     */
    public StreamSource(String name, String displayName, Serializable source, int type) {
        this.type = type;
        this.name = name;
        this.displayName = displayName;
        this.source = source;
    }

    // Type 0 reads from a byte array; any other type reads from a file.
    public final InputStream openStream() {
        switch (type) {
            case 0: {
                byte[] data = (byte[]) source;
                // A null or empty array yields null rather than an empty stream.
                return data != null && data.length != 0 ? new ByteArrayInputStream(data) : null;
            }
            default: {
                File file = (File) source;
                boolean e = file.exists();
                // A missing path or a directory yields null.
                if (!e || !file.isFile()) {
                    return null;
                }
                try {
                    FileInputStream fileInputStream = new FileInputStream(file);
                    return fileInputStream;
                } catch (FileNotFoundException fnfe) {
                    return null;
                }
            }
        }
    }
}
