/*
 * One-method interface, so a lambda or method reference can implement it.
 */
package app.core;

/** A screen that reloads its list when told to. */
public interface ListScreen {
    void refresh();
}
