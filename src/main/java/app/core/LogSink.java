/*
 * Callback for a single log entry carrying a message, priority, optional error, raw payload and
 * metadata map.
 */
package app.core;

import java.util.Map;

public interface LogSink {
    void log(String message, int priority, Throwable error, byte[] payload, Map metadata);
}
