/*
 * Carries one object as a FileHandle; whoever takes it casts target back to the type it expects.
 */
package app.core;

/**
 * Wraps one object for the code that takes it on: a PendingRequest for a RequestQueue, or an open
 * database as the connection ProjectStore.openFile hands out.
 */
public final class RequestWrapper implements FileHandle {
    public final Object target;

    public RequestWrapper(Object target) {
        this.target = target;
    }
}
