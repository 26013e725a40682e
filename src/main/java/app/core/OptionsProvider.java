/*
 * Supplies an Options value by reading the value field of a LazyHolder built around a new
 * OptionsImpl; INSTANCE is a ready-made shared provider.
 */
package app.core;

public final class OptionsProvider implements ValueProvider {
    public static final OptionsProvider INSTANCE = new OptionsProvider();
    public final LazyHolder holder;

    public OptionsProvider() {
        OptionsImpl impl = new OptionsImpl();
        this.holder = new LazyHolder(impl);
    }

    @Override
    public final Object get() {
        return (Options) this.holder.value;
    }
}
