/*
 * Holds only a kind number, fixed at construction, and no other state.
 */
package app.core;

/**
 * The object ProjectStore kind 8 holds; kind tells what it is used for (28).
 */
public final class CrashReporter {
    public final int kind;

    public CrashReporter(int kind) {
        this.kind = kind;
    }
}
