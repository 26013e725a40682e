/*
 * An abstract base for audio producers that feed a recording. Subclasses supply the length and the
 * format, while the shared fields hold frame positions, the time limit, mute and volume. Three
 * IndexedCallback slots carry data, errors and state changes out of the source.
 */
package app.core;

/**
 * The audio side of a recording: the microphone or a soundtrack. Positions count audio frames of
 * samplesPerFrame samples: frameIndex is the next frame for the muxer, startFrame where this
 * session began, markFrame where the current recorded stretch began and endFrame where the source
 * pauses by itself (the stop timer's position).
 */
public abstract class AudioSource extends MediaWorker {
    public int sampleRate;
    public int channels;
    public int samplesPerFrame;
    public volatile int frameIndex;
    public int startFrame;
    public int markFrame;
    /**
     * MAX_VALUE means there is no automatic pause point until one is set.
     */
    public int endFrame = Integer.MAX_VALUE;
    public boolean pendingStart;
    public boolean limitEnabled;
    public long limitMs;
    public volatile boolean muted;
    public volatile int volume = 100;
    public IndexedCallback dataCallback;
    public IndexedCallback errorCallback;
    public IndexedCallback statusCallback;

    /** Length of the source in audio frames, -1 when open-ended. */
    public abstract long getLength();

    /** The format the muxer is opened with. */
    public abstract AudioFormatInfo getFormat();

    /** Reports a pause, a resume or the end of the source to the status callback. */
    public void notifyStateChanged() {
        // Reads the callback into a local once, so a concurrent reset to null between the check
        // and the call can't cause a NullPointerException.
        final IndexedCallback callback = statusCallback;
        if (callback != null) {
            callback.invoke(this);
        }
    }
}
