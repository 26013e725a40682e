/*
 * Stateless shared instance whose operations change nothing: lookups find nothing and combining
 * returns the other side. toString reports EmptyCoroutineContext, and hashCode is 0.
 */
package app.core;

import java.io.Serializable;

public final class i40 implements ts, Serializable {
    public static final i40 EMPTY = new i40();

    @Override
    public final ts h(ss key) {
        // Any non-null key returns this same instance.
        Validators.checkParameterNotNull(key, "key");
        return this;
    }

    @Override
    public final int hashCode() {
        return 0;
    }

    @Override
    public final Object p(Object initial, zd0 operation) {
        // Returns initial without calling operation.
        return initial;
    }

    @Override
    public final rs s(ss key) {
        Validators.checkParameterNotNull(key, "key");
        // No key has an entry, so this is null.
        return null;
    }

    @Override
    public final String toString() {
        return "EmptyCoroutineContext";
    }

    @Override
    public final ts z(ts context) {
        Validators.checkParameterNotNull(context, "context");
        // Combining returns the argument itself.
        return context;
    }
}
