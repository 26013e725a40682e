/*
 * Adds no methods to AssignmentObserver and only narrows the type.
 */
package app.core;

public interface RolloutAssignmentListener extends AssignmentObserver {
}
