/*
 * Declares three constant values with no fields or behaviour of their own.
 */
package app.core;

public enum BufferOverflow {
    SUSPEND,
    DROP_OLDEST,
    DROP_LATEST;
}
