/*
 * Holds the five providers an event scheduler is built from, together with a kind tag; the
 * constructor only stores them.
 */
package app.core;

/**
 * Provider of the event scheduler: executor, backend registry, work scheduler, event store and
 * guard providers.
 */
public final class SchedulerFactory {
    /**
     * The providers are typed Object, so users must cast each one to the provider type they
     * expect.
     */
    public final Object executor;
    public final Object backendRegistry;
    public final Object workScheduler;
    public final Object eventStore;
    public final Object guard;
    public final int kind;

    public SchedulerFactory(Object executor, Object backendRegistry, Object workScheduler, Object eventStore,
                            Object guard, int kind) {
        this.executor = executor;
        this.backendRegistry = backendRegistry;
        this.workScheduler = workScheduler;
        this.eventStore = eventStore;
        this.guard = guard;
        this.kind = kind;
    }
}
