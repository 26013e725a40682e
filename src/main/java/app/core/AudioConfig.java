/*
 * One global volatile flag, read across threads, that picks the microphone input; it is false by
 * default.
 */
package app.core;

/** Microphone input choice: the default input when set, else the camcorder input. */
public final class AudioConfig {
    public static volatile boolean useDefaultSource = false;
}
