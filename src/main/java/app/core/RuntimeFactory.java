/*
 * Holds the scheduler, uploader and initializer providers together with a kind tag; the
 * constructor only stores them.
 */
package app.core;

/**
 * Provider of the event runtime: scheduler, uploader and work initializer providers.
 */
public final class RuntimeFactory {
    /**
     * The providers are typed Object, so users must cast each one to the type they expect.
     */
    public final Object scheduler;
    public final Object uploader;
    public final Object initializer;
    public final int kind;

    public RuntimeFactory(Object scheduler, Object uploader, Object initializer, int kind) {
        this.scheduler = scheduler;
        this.uploader = uploader;
        this.initializer = initializer;
        this.kind = kind;
    }
}
