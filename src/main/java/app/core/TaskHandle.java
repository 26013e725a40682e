/*
 * Handle subtype that adds no members of its own.
 */
package app.core;

public interface TaskHandle extends Handle {}
