package app.core;

/**
 * Settings fetched for the app from its crash-reporting backend.
 */
public final class AppSettings {
}
