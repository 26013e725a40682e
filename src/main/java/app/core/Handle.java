/*
 * Single-method accessor that returns an untyped held object.
 */
package app.core;

/**
 * Stands for an object held elsewhere and hands it out (TaskHandle adds nothing to it).
 */
public interface Handle {
    Object get();
}
