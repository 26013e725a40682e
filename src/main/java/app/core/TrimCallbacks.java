package app.core;

/**
 * Marks the activity that a TrimFragment reports to (the player).
 */
public interface TrimCallbacks {
}
