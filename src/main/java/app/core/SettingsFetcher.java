/*
 * Holds the settings controller for code that fetches settings through it.
 */
package app.core;

/**
 * Fetches settings through its controller (ProjectStore kind 9 holds it).
 */
public final class SettingsFetcher {
    public final SettingsController controller;

    public SettingsFetcher(SettingsController controller) {
        this.controller = controller;
    }
}
