/*
 * Reads the default channel buffer size once via ConfigReader, passing 64, 1 and 2147483646.
 */
package app.core;

public final class ChannelDefaults {

    public static final ChannelDefaults INSTANCE = new ChannelDefaults();
    public static final int DEFAULT_BUFFER_SIZE = (int) ConfigReader.getLong(
            "kotlinx.coroutines.channels.defaultBuffer", 64, 1, 2147483646);
}
