/*
 * Immutable pair of an emoji typeface and its metadata buffer. The buffer is stored as given, so
 * it shares its contents and position with whoever passed it in.
 */
package app.core;

import android.graphics.Typeface;

import java.nio.ByteBuffer;

/**
 * An emoji font and its emoji metadata (the font's "meta" table data), as ViewAction kind 4 loads
 * them.
 */
public final class MetadataRepo {
    public final Typeface typeface;
    public final ByteBuffer metadata;

    public MetadataRepo(Typeface typeface, ByteBuffer metadata) {
        this.typeface = typeface;
        this.metadata = metadata;
    }
}
