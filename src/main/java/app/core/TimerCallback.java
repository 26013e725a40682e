/*
 * Adapts a countdown to MainActivity. Ticks become handler messages from the timer thread, and the
 * finish posts this object to the UI thread, whose run() starts the recording.
 */
package app.core;

import com.alvomex.ui.main.MainActivity;

/**
 * Receives the start-delay countdown of a BeepTimer (kind 18): each remaining second goes to the
 * activity's message handler as message 5, and the end of the countdown starts the recording on
 * the UI thread.
 */
public final class TimerCallback implements Runnable {
    public final int kind;
    public final MainActivity activity;

    public TimerCallback(int kind, MainActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    /** Called from the timer's worker thread with the seconds left; 0 hides the counter. */
    public void onTick(int secondsLeft) {
        MessageHandler handler = activity.stateListener;
        // The seconds travel in arg1 of message 5; arg2 is unused (0).
        handler.sendMessage(handler.obtainMessage(5, secondsLeft, 0));
    }

    /** Called from the timer's worker thread when the countdown has run out. */
    public void onFinish() {
        // Posting itself makes run(), and with it startRecording, execute on the UI thread.
        activity.runOnUiThread(this);
    }

    @Override
    public void run() {
        activity.startRecording();
    }
}
