/*
 * Static string-building helpers based on + and StringBuilder.append. A null String or Object is
 * written as "null" instead of throwing.
 */
package app.core;

/** String-building helpers for log and error messages. */
public final class MessageBuilder {
    private MessageBuilder() {
    }

    /** a followed by b. */
    public static String join(String a, String b) {
        return a + b;
    }

    /** prefix followed by the value's text. */
    public static String concat(String prefix, Object value) {
        return prefix + value;
    }

    /** prefix followed by the number, e.g. ("cnt = ", 2) gives "cnt = 2". */
    public static String withPrefix(int value, String prefix) {
        return prefix + value;
    }

    /** The number between prefix and suffix. */
    public static String wrap(int value, String prefix, String suffix) {
        // Example: (3, "[", "]") gives "[3]".
        return prefix + value + suffix;
    }

    /** Appends a and b to builder and returns the whole text. */
    public static String appendAll(StringBuilder builder, String a, String b) {
        // builder is changed in place, so later calls with the same builder keep adding to this
        // text.
        return builder.append(a).append(b).toString();
    }

    /** Appends the number and suffix to builder and returns the whole text. */
    public static String format(StringBuilder builder, int value, String suffix) {
        // Example: a builder holding "size " with (4, " px") gives "size 4 px".
        return builder.append(value).append(suffix).toString();
    }

    /** A new builder that starts with text. */
    public static StringBuilder startBuilder(String text) {
        // text must not be null, because new StringBuilder(null) throws.
        return new StringBuilder(text);
    }
}
