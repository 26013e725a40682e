/*
 * Self-rescheduling Runnable: each run marks the ticker active, refreshes the time, free-space and
 * indicator views, counts a tick and posts itself again after RecordingManager.pollIntervalMs.
 * Once posted, it repeats until it is removed from the handler.
 */
package app.core;

import android.os.Handler;
import android.text.format.Formatter;
import android.view.View;

import java.io.File;
import java.util.Locale;

/**
 * Ticker of the recording status panel: while active it shows the recorded time and the free
 * space left where the recording file is written, and blinks the recording indicator, once every
 * RecordingManager.pollIntervalMs.
 */
public final class PlayerController implements Runnable {
    public final PreviewHolder holder;
    public final Handler handler;
    public boolean active;
    public File playerFile;
    public int ticks;

    public PlayerController(PreviewHolder holder, MessageHandler handler) {
        this.holder = holder;
        this.handler = handler;
    }

    /** Starts the blinking over, with the indicator shown. */
    public void reset() {
        ticks = 0;
    }

    public void updateView() {
        long ms = RecordingManager.getRecordedTimeMillis();
        long s = ms / 1000L;
        // Formats whole seconds as hours:minutes:seconds; 3725000 ms gives 01:02:05. Hours are not
        // wrapped and gain digits past 99.
        holder.timeView.setText(String.format(Locale.US, "%02d:%02d:%02d", s / 3600L, (s / 60L) % 60L, s % 60L));
        File dir = playerFile != null ? playerFile.getParentFile() : null;
        if (dir != null) {
            // Shows the free space of the recording file's parent directory; with no file or no
            // parent, the field is blank.
            holder.freeSpaceView.setText(Formatter.formatShortFileSize(holder.freeSpaceView.getContext(), dir.getFreeSpace()));
        } else {
            holder.freeSpaceView.setText("");
        }
        // While active, the indicator shows on even ticks and hides on odd ones, so it blinks at
        // half the poll rate. When inactive, it stays visible.
        holder.indicator.setVisibility(!active || ticks % 2 == 0 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void run() {
        active = true;
        updateView();
        ticks++;
        handler.postDelayed(this, RecordingManager.pollIntervalMs);
    }
}
