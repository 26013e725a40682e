/*
 * Handles the player's three buttons by kind. Play/pause goes through the activity. The skip
 * buttons walk the project's fragment starts, turned into times relative to the first fragment, to
 * find a seek target around the current position with a MARGIN_MS tolerance; they then seek the
 * playback and refresh the UI.
 */
package app.core;

import android.view.View;

import com.alvomex.ui.player.PlayerActivity;

import java.util.ArrayList;

/**
 * The player's buttons. Kind 0: play/pause; 1: back to the start of the fragment being shown
 * (or of the one before it); 2: on to the start of the next fragment (or to the end).
 */
public final class PlayerClickListener implements View.OnClickListener {
    /** Positions closer than this (ms) to a fragment start count as at that start. */
    public static final long MARGIN_MS = 33;

    public final PlayerActivity activity;
    public final int kind;

    public PlayerClickListener(PlayerActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        final PlayerActivity activity = this.activity;
        switch (kind) {
            case 0:
                if (activity.isPlaying()) {
                    activity.playSession.playback.pause();
                    // Stops the periodic progress updates posted on the seek bar while paused.
                    activity.seekBar.removeCallbacks(activity.progressTask);
                    activity.refreshUi();
                } else {
                    activity.togglePlayback();
                }
                break;
            case 1:
            case 2: {
                final MediaClip project = activity.project;
                // There is nothing to seek without a loaded project and a prepared playback.
                if (project == null || activity.playSession == null || activity.playSession.playback == null) {
                    return;
                }
                final long position = activity.currentPosition();
                final ArrayList fragments = project.fragments;
                // These are the targets when no start qualifies: back goes to 0, forward to the
                // end.
                long target = kind == 1 ? 0 : activity.getDuration();
                // the file starts with the first fragment
                final long first = fragments.isEmpty() ? 0 : ((Fragment) fragments.get(0)).start;
                for (int i = 0; i < fragments.size(); i++) {
                    final long start = project.toTimeMs(((Fragment) fragments.get(i)).start - first);
                    // With starts ascending, back keeps the last start more than MARGIN_MS before
                    // the position. For starts 0, 4000 and 9000, position 4020 gives 0 and
                    // position 6000 gives 4000.
                    if (kind == 1 && start < position - MARGIN_MS) {
                        target = start;
                    } else if (kind == 2 && start > position + MARGIN_MS) {
                        target = start;
                        break;
                    }
                }
                activity.playSession.playback.seekTo(target);
                activity.refreshUi();
                break;
            }
        }
    }
}
