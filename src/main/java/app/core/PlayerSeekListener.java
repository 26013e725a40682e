/*
 * Links the seek bar to the playback. Grabbing the thumb stops the progress ticker and pauses,
 * dragging seeks and shows the time, and releasing resumes through togglePlayback only when
 * wasPlaying records that it was playing.
 */
package app.core;

import android.widget.SeekBar;

import com.alvomex.ui.player.PlayerActivity;

/**
 * The player's seek bar (0..10000 of the duration): playback pauses while the thumb is held,
 * each move shows the frame there, and playing goes on after release if it was playing.
 */
public final class PlayerSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final PlayerActivity activity;
    /**
     * Set when a touch starts and cleared on release, so a later release that began while paused
     * resumes nothing.
     */
    public boolean wasPlaying;

    public PlayerSeekListener(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        activity.seekBar.removeCallbacks(activity.progressTask);
        wasPlaying = activity.isPlaying();
        if (wasPlaying) {
            activity.playSession.playback.pause();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes made by code, such as progress updates, are not seeks; a missing session or
        // playback also stops here.
        if (!fromUser || activity.playSession == null || activity.playSession.playback == null) {
            return;
        }
        // Scales the progress to the duration: with a duration of 90000 and a max of 10000,
        // progress 2500 seeks to 22500.
        final long position = activity.getDuration() * progress / seekBar.getMax();
        activity.playSession.playback.seekTo(position);
        activity.currentTimeText.setText(activity.timeFormatter.format((int) position, 1));
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (wasPlaying) {
            wasPlaying = false;
            activity.togglePlayback();
        } else {
            // Even without resuming, a refresh brings the controls in line with the new position.
            activity.refreshUi();
        }
    }
}
