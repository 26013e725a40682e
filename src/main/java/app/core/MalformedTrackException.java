/*
 * Unchecked, so methods that declare no exceptions can throw it.
 */
package app.core;

/** An MP3 soundtrack whose frames change format during a recording. */
public final class MalformedTrackException extends RuntimeException {
    public MalformedTrackException(String message) {
        super(message);
    }
}
