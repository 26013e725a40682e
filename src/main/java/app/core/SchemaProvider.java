/*
 * Holds the context provider from which the event store's schema version is obtained, together
 * with a kind tag.
 */
package app.core;

/**
 * Provider of the event store's database schema version, made from the context provider.
 */
public final class SchemaProvider {
    public final Object contextProvider;
    public final int kind;

    public SchemaProvider(Object contextProvider, int kind) {
        this.contextProvider = contextProvider;
        this.kind = kind;
    }
}
