/*
 * A mutable holder whose Object fields start null and are assigned one by one after construction;
 * only kind is fixed by the constructor.
 */
package app.core;

/**
 * Provider of the event uploader, filled in field by field.
 */
public final class WiringBlock {
    public final int kind;
    public Object context;
    public Object backendRegistry;
    public Object eventStore;
    public Object workScheduler;
    public Object executor;
    public Object guard;
    public Object clock;

    public WiringBlock(int kind) {
        this.kind = kind;
    }
}
