package com.alvomex.media;

import android.media.MediaPlayer;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stands in for the phone's MediaPlayer, on Robolectric's ShadowMediaPlayer (its states and
 * listeners): setDataSource(path) reads the file's duration with Debian's ffprobe (MediaProbe),
 * and playback runs in real time: while started the position advances with the wall clock, and at
 * the track's end the player completes (OnCompletionListener, on the player's looper). No sound
 * is output.
 */
@Implements(MediaPlayer.class)
public class ShadowRealTimeMediaPlayer extends ShadowMediaPlayer {
    private static final Timer timer = new Timer("MediaPlayer", true);
    /** System.nanoTime() when playback last started, or -1 while not playing. */
    private volatile long startedAt = -1;
    private volatile TimerTask end;

    @Override
    @Implementation
    protected void setDataSource(String path) throws IOException {
        MediaInfo info = new MediaInfo((int) (new MediaProbe(path).durationUs() / 1000), 0);
        // the end comes in real time (doStart), not on Robolectric's clock
        info.events.clear();
        info.scheduleEventAtOffset(Integer.MAX_VALUE, (mp, smp) -> { });
        addMediaInfo(DataSource.toDataSource(path), info);
        super.setDataSource(path);
    }

    @Override
    public int getCurrentPositionRaw() {
        int offset = ReflectionHelpers.getField(this, "startOffset");
        long started = startedAt;
        // The position advances at normal speed whatever speed setPlaybackParams asks for, and so
        // does the end timer in doStart, where a phone's player follows the set speed.
        return started < 0 ? offset : (int) Math.min(offset + (System.nanoTime() - started) / 1000000, getDurationRaw());
    }

    @Override
    public void doStart() {
        // a start while playing keeps the position
        doStop();
        startedAt = System.nanoTime();
        super.doStart();
        TimerTask task = end = new TimerTask() {
            @Override
            public void run() {
                getHandler().post(() -> complete(this));
            }
        };
        timer.schedule(task, Math.max(0, getDurationRaw() - getCurrentPositionRaw()));
    }

    @Override
    public void doStop() {
        super.doStop();
        startedAt = -1;
        if (end != null) {
            end.cancel();
            end = null;
        }
    }

    private void complete(TimerTask task) {
        if (end == task) {
            doStop();
            setCurrentPosition(getDurationRaw());
            invokeCompletionListener();
        }
    }
}
