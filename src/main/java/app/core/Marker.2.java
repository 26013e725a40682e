package app.core;

/**
 * An empty interface with no methods to implement.
 */
public interface Marker {
}
