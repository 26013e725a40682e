/*
 * Declares a named byte store that can be written at positions, reset and closed.
 */
package app.core;

public interface BlobStore {
    void reset();
    String getName();
    byte[] getBytes();
    void close();
    void write(final long pos, final String content);
}
