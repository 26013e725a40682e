package app.core;

/**
 * An open connection handed out by FilterCallback.openFile.
 */
public interface FileHandle {
}
