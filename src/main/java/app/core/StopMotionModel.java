package app.core;

/**
 * The main screen's stop-motion state, handed to the timer settings screen by id through
 * SharedState.sharedInstance (extra "StopMotionModelKey").
 */
public final class StopMotionModel {
}
