/*
 * Holds one StateValues instance, created when the class loads, as shared defaults.
 */
package app.core;

public abstract class SharedState2 {
    public static final StateValues defaults = new StateValues();
}
