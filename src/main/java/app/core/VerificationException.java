/*
 * Unchecked, so the signature check can pass it up without a throws clause; the cause keeps the
 * underlying failure.
 */
package app.core;

/**
 * A purchase signature could not be checked at all (no signature algorithm here).
 */
public final class VerificationException extends RuntimeException {
    public VerificationException(Throwable cause) {
        super(cause);
    }
}
