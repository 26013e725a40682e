/*
 * Factory callback that opens a FileHandle for a database file given by name.
 */
package app.core;

/**
 * Opens a connection to the database file fileName.
 */
public interface FilterCallback {
    FileHandle openFile(String fileName);
}
