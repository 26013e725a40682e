/*
 * A single callback with no arguments, called once the prompt is confirmed.
 */
package app.core;

/** Told when the user confirms a prompt. */
public interface ActionListener {
    void onAction();
}
