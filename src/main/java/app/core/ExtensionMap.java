/*
 * Insertion order is kept; adding a MIME type again replaces its extension but keeps its first
 * position.
 */
package app.core;

import java.util.LinkedHashMap;

/**
 * Map of audio MIME types to file extensions, filled in order with add().
 */
public final class ExtensionMap extends LinkedHashMap<String, String> {
    public void add(String mimeType, String extension) {
        put(mimeType, extension);
    }
}
