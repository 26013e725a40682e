/*
 * Single mutable slot for a Runnable; null means nothing is pending.
 */
package app.core;

/**
 * Holds an action to run once (ViewAction kind 2 runs it, then clears it).
 */
public final class PendingActionHolder {
    public Runnable pendingAction;
}
