/*
 * Supplies a Config by reading the value field of a LazyHolder built around a new ConfigImpl;
 * INSTANCE is a ready-made shared provider.
 */
package app.core;

public final class ConfigProvider implements ValueProvider {
    public static final ConfigProvider INSTANCE = new ConfigProvider();
    public final LazyHolder holder;

    public ConfigProvider() {
        ConfigImpl impl = new ConfigImpl();
        this.holder = new LazyHolder(impl);
    }

    @Override
    public final Object get() {
        return (Config) this.holder.value;
    }
}
