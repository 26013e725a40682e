package app.core;

/**
 * Stand-in for the Firebase measurement config keys (the SDK is not served here).
 */
public final class RequestKeys {
    public static final String TRIGGER_NOTIFICATIONS = "measurement.trigger_notifications";

    private RequestKeys() {
    }
}
