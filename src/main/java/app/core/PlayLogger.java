/*
 * Logs at info level. With no arguments the format is logged as is, so a literal percent sign
 * needs no escaping.
 */
package app.core;

import android.util.Log;

/**
 * Logcat logger with printf-style messages, under a tag.
 */
public final class PlayLogger {
    public final String tag;

    public PlayLogger(String tag) {
        this.tag = tag;
    }

    public void log(String format, Object... args) {
        Log.i(tag, args.length == 0 ? format : String.format(format, args));
    }
}
