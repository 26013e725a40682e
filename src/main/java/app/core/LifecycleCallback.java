/*
 * One-method callback, so a lambda can implement it.
 */
package app.core;

/** Told to refresh its screen after camera work has finished. */
public interface LifecycleCallback {
    void refreshState();
}
