/*
 * Immutable record of a kind tag and two untyped components, stored as given without checks.
 */
package app.core;

/**
 * A provider made from two other providers; kind tells what it makes (4 the backend registry,
 * 15 the event store).
 */
public final class PairProvider {
    public final int kind;
    public final Object first;
    public final Object second;

    public PairProvider(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }
}
