/*
 * Stores the context and event store providers as Objects and the options as an OptionHolder.
 * These are fixed at construction together with a kind tag.
 */
package app.core;

/**
 * Provider of the work scheduler of an event-upload graph: context, event store, options and
 * clock providers.
 */
public final class WorkSchedulerFactory {
    public final Object contextProvider;
    public final Object eventStoreProvider;
    public final OptionHolder options;
    public final int kind;

    public WorkSchedulerFactory(Object contextProvider, Object eventStoreProvider, OptionHolder options, int kind) {
        this.contextProvider = contextProvider;
        this.eventStoreProvider = eventStoreProvider;
        this.options = options;
        this.kind = kind;
    }
}
