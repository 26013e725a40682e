/*
 * Holds only the SerialExecutor it was constructed with, in a final field.
 */
package app.core;

/**
 * Work handed to a serial executor by ViewAction's default kind (the task itself is an
 * AudioCallback of kind 27 on this object).
 */
public final class Throwable2 {
    public final SerialExecutor executor;

    public Throwable2(SerialExecutor executor) {
        this.executor = executor;
    }
}
