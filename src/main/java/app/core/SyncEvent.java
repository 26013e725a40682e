/*
 * Wraps a SessionState in a final field so that it can be posted as a single LiveData value.
 */
package app.core;

/** Carries a SessionState to the observers of SyncController.events. */
public final class SyncEvent {
    public final SessionState state;

    public SyncEvent(SessionState state) {
        this.state = state;
    }
}
