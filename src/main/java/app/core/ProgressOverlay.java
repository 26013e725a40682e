/*
 * A mutable pair of flags with no behavior; both start false.
 */
package app.core;

/** State of a progress overlay: whether it shows, and whether work is still pending. */
public final class ProgressOverlay {
    public boolean visible;
    public boolean pending;
}
