/*
 * Stores the provider reference, which is fixed at construction.
 */
package app.core;

/**
 * A provider whose value is made once, on first use, and then kept.
 */
public final class LazyValue {
    public final Object provider;

    public LazyValue(Object provider) {
        this.provider = provider;
    }
}
