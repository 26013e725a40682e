package app.core;

/**
 * The settings state that starts a settings fetch (ProjectStore kind 9).
 */
public final class SettingsSnapshot {
}
