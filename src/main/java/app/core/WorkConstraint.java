/*
 * Enum of three work conditions: unmetered network, device idle and device charging.
 */
package app.core;

public enum WorkConstraint {
    NETWORK_UNMETERED(),
    DEVICE_IDLE(),
    DEVICE_CHARGING();

    private WorkConstraint() {
    }
}
