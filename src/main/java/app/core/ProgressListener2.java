package app.core;

/**
 * Callback for reporting progress as an integer percentage and for signalling completion.
 */
public interface ProgressListener2 {
    void onProgress(int percent);

    void onComplete();
}
