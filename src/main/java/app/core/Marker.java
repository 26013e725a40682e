package app.core;

/**
 * An empty interface with no methods to implement. Declares no members, so implementing it adds
 * no obligations.
 */
public interface Marker {
}
