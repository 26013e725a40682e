package app.core;

/** Marks an activity that can host the LeftSideToolbarFragment. */
public interface LeftSideToolbarHost {
}
