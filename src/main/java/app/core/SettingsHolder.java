/*
 * Process-wide singleton that wraps a new SettingsSource in a LazyHolder and returns that holder's
 * value field from get.
 */
package app.core;

public final class SettingsHolder implements ValueProvider {
    public static final SettingsHolder INSTANCE = new SettingsHolder();

    public final LazyHolder provider;

    public SettingsHolder() {
        SettingsSource settingsSource = new SettingsSource();
        provider = new LazyHolder(settingsSource);
    }

    @Override
    public final Object get() {
        return provider.value;
    }
}
