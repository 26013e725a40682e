/*
 * Single-method contract that maps two strings to one resolved string.
 */
package app.core;

public interface StringResolver {
    String resolve(String first, String second);
}
