/*
 * Adds nothing to BaseInterceptor; it only passes its holder upward.
 */
package app.core;

public final class ConfigWrapper extends BaseInterceptor {

    public ConfigWrapper(ConfigHolder2 holder) {
        super(holder);
    }
}
