/*
 * A single shared instance; the private constructor blocks creating others.
 */
package app.core;

/**
 * Provider of the executor of an event-upload graph.
 */
public final class ExecutorFactory {
    public static final ExecutorFactory INSTANCE = new ExecutorFactory();

    private ExecutorFactory() {
    }
}
