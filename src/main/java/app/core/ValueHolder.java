/*
 * An immutable pair of a kind tag and a value; readers check kind to know how to treat value.
 */
package app.core;

/**
 * Holds one value for the code that kind picks: the action bar of a toolbar item listener, or an
 * instance handed out by ProjectStore.buildGraph's providers.
 */
public class ValueHolder {
    public final int kind;
    public final Object value;

    public ValueHolder(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }
}
