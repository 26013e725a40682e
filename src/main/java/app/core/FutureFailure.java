/*
 * Wraps a Throwable as a future's failure cause. Building one reads PurchaseRegistry.enabled, and
 * the static block creates one instance with a TaggedException.
 */
package app.core;

public final class FutureFailure {
    public final Throwable cause;

    static {
        new FutureFailure(new TaggedException(3, "Failure occurred while trying to finish a future."));
    }

    public FutureFailure(Throwable cause) {
        boolean enabled = PurchaseRegistry.enabled;
        this.cause = cause;
    }
}
