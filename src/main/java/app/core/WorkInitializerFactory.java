/*
 * An immutable holder of four providers, kept as plain Objects, plus a kind tag. All of them are
 * fixed at construction, and the class only stores them.
 */
package app.core;

/**
 * Provider of the work initializer of an event-upload graph: executor, event store, work
 * scheduler and guard providers.
 */
public final class WorkInitializerFactory {
    public final Object executor;
    public final Object eventStore;
    public final Object workScheduler;
    public final Object guard;
    public final int kind;

    public WorkInitializerFactory(Object executor, Object eventStore, Object workScheduler, Object guard, int kind) {
        this.executor = executor;
        this.eventStore = eventStore;
        this.workScheduler = workScheduler;
        this.guard = guard;
        this.kind = kind;
    }
}
