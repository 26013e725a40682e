/*
 * Holds nothing but an immutable kind tag, which alone tells one holder from another.
 */
package app.core;

/**
 * A factory object picked by kind: the HTTP request factory of ProjectStore kind 11, and the
 * clock option (kind 25) of ProjectStore.buildGraph.
 */
public final class OptionHolder {
    public final int kind;

    public OptionHolder(int kind) {
        this.kind = kind;
    }
}
