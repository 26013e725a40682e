/*
 * Clips trace section names to the Trace length limit.
 */
package app.core;

/**
 * Trace section names: android.os.Trace takes at most 127 characters.
 */
public final class TraceNames {

    private TraceNames() {
    }

    public static String truncate(String name) {
        // A 200-character name returns its first 127 characters; shorter names return unchanged.
        return name.length() <= 127 ? name : name.substring(0, 127);
    }
}
