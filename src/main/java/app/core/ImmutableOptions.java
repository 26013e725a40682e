/*
 * Marker interface that adds no members to Options.
 */
package app.core;

public interface ImmutableOptions extends Options {
}
