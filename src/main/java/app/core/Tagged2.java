/*
 * Empty interface declaring no members, usable only as a type.
 */
package app.core;

public interface Tagged2 {}
