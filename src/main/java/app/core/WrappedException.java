/*
 * GlException carrying a message and the Throwable that caused it.
 */
package app.core;

public final class WrappedException extends GlException {

    public WrappedException(String message, Throwable origin) {
        super(message, origin);
    }
}
