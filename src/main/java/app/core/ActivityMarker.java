package app.core;

/**
 * Marks the player activity; it has no members.
 */
public interface ActivityMarker {
}
