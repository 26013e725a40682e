/*
 * One instance exists, made when the class loads; the private constructor blocks any other.
 */
package app.core;

/**
 * The single defaults configuration object, set up when Defaults is first used.
 */
public final class DefaultsConfig {
    public static final DefaultsConfig INSTANCE = new DefaultsConfig();

    private DefaultsConfig() {
    }
}
