package app.core;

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
                if (RecordingManager.isRecording() && RecordingManager.isBusy()) {
                    RecordingManager.setPaused(true);
                    IndexedCallback.sendMessage(4);
                }
                break;
            default:
                break;
        }
    }
}
