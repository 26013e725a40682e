/*
 * Dispatches recording callbacks by a kind fixed at construction. Kind 19 sends message 4 to
 * RecordingManager's message handler, kind 21 reports an error, and kind 22 turns a pause of the
 * audio source into a stored fragment and a pause of the whole recording. Every other kind does
 * nothing in invoke.
 */
package app.core;

import android.os.Handler;
import android.os.Message;

/**
 * Callbacks of a recording, by kind: 19 = the time mapper passed a stop time, 20 = the audio
 * source reports reached stop times (data callback), 21 = audio source error, 22 = audio source
 * paused, resumed or ended.
 */
public final class IndexedCallback {
    public final int kind;

    public IndexedCallback(int kind) {
        this.kind = kind;
    }

    public void invoke(Object value) {
        switch (kind) {
            case 19:
                // The stop time list changed: the main screen refreshes its state.
                sendMessage(4);
                break;
            case 21:
                // Reports error code -1 with the value's text; a null value reports the text
                // "null".
                RecordingManager.notifyError(-1, String.valueOf(value));
                break;
            case 22: {
                final AudioSource source = (AudioSource) value;
                if (source.paused) {
                    // The stretch recorded since the last mark becomes a fragment of the project.
                    final MediaClip project = RecordingManager.project;
                    // Example: markFrame 1000 and frameIndex 1500 give the fragment [1000, 1499],
                    // and the next stretch starts at 1500.
                    final int end = source.frameIndex - 1;
                    if (project != null) {
                        RecordingManager.addFragment(source.markFrame, end, project);
                    }
                    // The mark advances even without a project, so a stretch recorded while none
                    // is open is dropped rather than added to the next fragment.
                    source.markFrame = source.frameIndex;
                    // A source that paused by itself pauses the whole recording.
                    RecordingManager.mainHandler.post(RecordingManager.pauseCallback);
                }
                break;
            }
            default:
                break;
        }
    }

    static void sendMessage(int what) {
        final Handler handler = RecordingManager.messageHandler;
        // Without a handler the message is lost, and only an error is logged.
        if (handler == null) {
            Logger.logError(new RuntimeException("message handler not set"));
        } else {
            final Message message = handler.obtainMessage(what, 0, 0, null);
            handler.sendMessage(message);
        }
    }
}
