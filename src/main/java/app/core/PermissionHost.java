package app.core;

/** Marks an activity that can host the PermissionRequestFragment. */
public interface PermissionHost {
}
