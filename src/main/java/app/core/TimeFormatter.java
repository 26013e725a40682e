/*
 * Converts milliseconds to clock text with one reused Formatter writing into a shared
 * StringBuilder. Every call is synchronized and clears the builder first, so concurrent callers do
 * not mix output.
 */
package app.core;

import java.util.Formatter;
import java.util.Locale;

/**
 * Formats a time in milliseconds as "mm:ss" or "h:mm:ss"; style 1 adds tenths of a second
 * ("01:05.4").
 */
public final class TimeFormatter {
    public final int kind;
    private final StringBuilder builder = new StringBuilder();
    private final Formatter formatter = new Formatter(builder, Locale.getDefault());

    public TimeFormatter(int kind) {
        this.kind = kind;
    }

    /**
     * Synchronized because builder and formatter are shared by all calls.
     */
    public synchronized String format(int timeMs, int style) {
        int totalSeconds = timeMs / 1000;
        // Worked example: 65432 ms gives 65 total seconds and tenths 4, hence 1 minute and 5
        // seconds, shown as "01:05.4" in style 1 and "01:05" otherwise.
        int tenths = (timeMs % 1000) / 100;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        // Hours are not wrapped: 3725000 ms gives "1:02:05".
        int hours = totalSeconds / 3600;
        // Formatter appends to the builder, so it is emptied before each call, otherwise earlier
        // results would prefix the new one.
        builder.setLength(0);
        if (style == 1) {
            return hours > 0
                    ? formatter.format("%d:%02d:%02d.%d", hours, minutes, seconds, tenths).toString()
                    : formatter.format("%02d:%02d.%d", minutes, seconds, tenths).toString();
        }
        return hours > 0
                ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : formatter.format("%02d:%02d", minutes, seconds).toString();
    }
}
