/*
 * Pairs a state result from getState with a plain yes-or-no availability flag.
 */
package app.core;

public interface Availability {
    DefaultResult getState();

    boolean isAvailable();
}
