/*
 * Shared single instance of a HolderBase subclass that adds no members.
 */
package app.core;

public final class DefaultHolder extends HolderBase {
    public static final DefaultHolder sDefaultState = new DefaultHolder();
}
