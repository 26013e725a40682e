/*
 * Wraps a provider in a LazyValue; a provider that is already a LazyValue is returned unchanged
 * and is never wrapped twice.
 */
package app.core;

/**
 * Wraps providers so their value is made once.
 */
public final class CachedProviders {
    private CachedProviders() {
    }

    /** A provider that is already cached is returned as it is. */
    public static LazyValue of(Object provider) {
        return provider instanceof LazyValue ? (LazyValue) provider : new LazyValue(provider);
    }
}
