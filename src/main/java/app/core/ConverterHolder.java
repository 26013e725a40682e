/*
 * Builds one shared ProjectStore when the class loads. Its ConverterRegistry maps both
 * ConverterHolder and ValueCarrier to the same ValueConverter instance.
 */
package app.core;

/**
 * Facade for encapsulating the converters.
 */
public abstract class ConverterHolder {

    public static final ProjectStore converters;

    static {
        ConverterRegistry registry = new ConverterRegistry();
        registry.register(ConverterHolder.class, ValueConverter.INSTANCE);
        registry.register(ValueCarrier.class, ValueConverter.INSTANCE);
        ProjectStore store = new ProjectStore(16, registry);
        converters = store;
    }

}
