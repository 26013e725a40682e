/*
 * A Runnable dispatched by kind on the main thread. Kind 2 puts the recorder into pause after its
 * audio side has stopped by itself and brings the main screen to the paused layout; every other
 * kind does nothing.
 */
package app.core;

import com.alvomex.ui.main.MainActivity;

/**
 * Tasks of the recorder posted on the main thread, by kind: 2 = the audio source paused by itself
 * (stop time, limit): the video writer is paused too and the main screen refreshed.
 */
public final class RecorderTask implements Runnable {
    public final int kind;

    public RecorderTask(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 2:
                // Acts only while a recording is running and busy, so a task that arrives after a
                // stop changes nothing.
                if (RecordingManager.isRecording() && RecordingManager.isBusy()) {
                    RecordingManager.setPaused(true);
                    // the main screen takes the paused layout, as after a pause by the button
                    final MessageHandler handler = RecordingManager.messageHandler;
                    // The activity comes from the handler's weak reference. With no handler, or a
                    // collected activity, the UI reset is skipped, but the pause and the message
                    // still happen.
                    final MainActivity activity = handler == null ? null : (MainActivity) handler.targetRef.get();
                    if (activity != null) {
                        activity.resetRecordingUi();
                    }
                    // Sent whether or not the screen could be reset.
                    IndexedCallback.sendMessage(4);
                }
                break;
            default:
                break;
        }
    }
}
