/*
 * An exception carrying a message; only the one-argument constructor checks that the message is
 * not null.
 */
package app.core;

public final class ValidationException extends BaseMessageException {
    public ValidationException(String message) {
        super(message);
        Preconditions.checkNotNull(message, "message");
    }

    public ValidationException(String message, int variant) {
        super(message);
    }
}
