/*
 * Builds two six-char markers at class load by picking chars from source arrays in a fixed index
 * order. checkStackTrace throws when the text of the current call stack contains either marker and
 * returns normally otherwise.
 */
package app.core;

import java.nio.CharBuffer;

public abstract class StackGuard {
    public static final char[] primaryMarker;
    public static final char[] secondaryMarker;

    static {
        char[] primaryChars = {};
        char[] secondaryChars = {};
        int[] order = {};
        // Both markers use the same six positions from order, each applied to its own source
        // array.
        primaryMarker = new char[]{primaryChars[order[0]], primaryChars[order[1]], primaryChars[order[2]], primaryChars[order[3]], primaryChars[order[4]], primaryChars[order[5]]};
        secondaryMarker = new char[]{secondaryChars[order[0]], secondaryChars[order[1]], secondaryChars[order[2]], secondaryChars[order[3]], secondaryChars[order[4]], secondaryChars[order[5]]};
    }

    // Throws if the current call stack contains either marker
    public static void checkStackTrace() {
        try {
            // Throwing and catching an exception at once is how the current stack trace is
            // captured.
            throw new Exception("");
        } catch (Exception e) {
            String stack = "";
            for (StackTraceElement stackTraceElement : e.getStackTrace()) {
                // Frames are joined with no separator, so a marker can also match across the
                // boundary between two frames.
                stack = stack + stackTraceElement.toString();
            }
            // CharBuffer.wrap turns each char array into a CharSequence for String.contains.
            if (stack.contains(CharBuffer.wrap(primaryMarker)) || stack.contains(CharBuffer.wrap(secondaryMarker))) {
                // The wrapped exception is the one whose stack trace matched.
                throw new RuntimeException(e);
            }
        }
    }
}
