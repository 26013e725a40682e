/*
 * Holds a zero default and, during class setup, forces DefaultsConfig to initialize.
 */
package app.core;

public abstract class Defaults {
    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
        DefaultsConfig config = DefaultsConfig.INSTANCE;
    }
}
