package app.core;

/** A session state that ResultDispatcher kind 3 hands on as a SyncEvent. */
public class SessionState {
}
