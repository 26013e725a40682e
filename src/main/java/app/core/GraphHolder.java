/*
 * Holds six untyped provider slots; all are Object, so callers cast them to the types they need.
 */
package app.core;

/**
 * The providers of an event-upload graph that ProjectStore.buildGraph wires together.
 */
public final class GraphHolder {
    public Object executorProvider;
    public Object contextProvider;
    public Object backendRegistryProvider;
    public Object dbNameProvider;
    public Object eventStoreProvider;
    public Object runtimeProvider;
}
