/*
 * Unchecked exception that carries only a message about an unreadable audio track.
 */
package app.core;

/** An audio track whose format the recorder cannot read. */
public final class InvalidAudioTrackException extends RuntimeException {
    public InvalidAudioTrackException(String message) {
        super(message);
    }
}
