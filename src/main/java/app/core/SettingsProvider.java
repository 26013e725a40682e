/*
 * Supplies a Settings value by reading the value field of a LazyHolder built around a new
 * SettingsImpl; INSTANCE is a ready-made shared provider.
 */
package app.core;

public final class SettingsProvider implements ValueProvider {
    public static final SettingsProvider INSTANCE = new SettingsProvider();
    public final LazyHolder holder;

    public SettingsProvider() {
        SettingsImpl impl = new SettingsImpl();
        this.holder = new LazyHolder(impl);
    }

    @Override
    public final Object get() {
        return (Settings) this.holder.value;
    }
}
