/*
 * Callback told when something it watches has changed.
 */
package app.core;

/**
 * Told that something it watches has changed (ActionReceiver kind 0).
 */
public interface ChangeObserver {
    void onChange();
}
