/*
 * An interface with a single no-argument get method returning an Object.
 */
package app.core;

public interface ValueProvider {
	Object get();
}
