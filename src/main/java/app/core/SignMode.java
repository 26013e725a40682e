/*
 * Three constants, with ordinals 0, 1 and 2 in declaration order.
 */
package app.core;

public enum SignMode {
    DEFAULT,
    SIGNED,
    FIXED;
    SignMode() {}
}
