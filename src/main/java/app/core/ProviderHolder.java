/*
 * Shared ValueProvider whose get returns the value field of a LazyHolder built around a new
 * ConfigBuilder.
 */
package app.core;

public final class ProviderHolder implements ValueProvider {
    public static final ProviderHolder INSTANCE = new ProviderHolder();
    public final LazyHolder lazy;

    public ProviderHolder() {
        final ConfigBuilder configBuilder = new ConfigBuilder();
        lazy = new LazyHolder(configBuilder);
    }

    @Override
    public final Object get() {
        return lazy.value;
    }
}
