package app.core;

/**
 * Stand-in for the Firebase measurement trigger flags (the SDK is not served here): loading them
 * needs nothing, as the stand-in has no remote flags.
 */
public final class TriggerFlags {

    private TriggerFlags() {
    }

    public static void load() {
    }
}
