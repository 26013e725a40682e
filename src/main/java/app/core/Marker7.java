/*
 * Declares an empty interface with no methods or constants.
 */
package app.core;

public interface Marker7 {}
