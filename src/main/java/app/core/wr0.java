/*
 * Declares one method, b, which takes an as0 and returns a boolean.
 */
package app.core;

public interface wr0 {
    boolean b(as0 item);
}
