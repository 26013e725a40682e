package app.core;

/** Marks the main camera activity. */
public interface ActivityCallbacks {
}
