/*
 * Holds one AtomicReference that starts as null. The field is final, so only its contents change.
 */
package app.core;

import java.util.concurrent.atomic.AtomicReference;

public final class ReferenceHolder {
    public final AtomicReference ref;
    public ReferenceHolder() {
        this.ref = new AtomicReference<>(null);
    }
}
