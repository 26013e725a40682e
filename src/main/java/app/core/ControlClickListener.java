/*
 * Handles the rewind, fast-forward and play/pause buttons of a MediaControllerView. A seek moves
 * the player's position by the seek step within the allowed range, then updates the progress. Each
 * click shows the controls again for 3000 ms.
 */
package app.core;

import android.view.View;

import com.alvomex.ui.common.widget.MediaControllerView;

/**
 * Buttons of a media controller: kind 0 rewinds and kind 1 fast-forwards by the seek step within
 * the playable range, kind 2 toggles play and pause.
 */
public final class ControlClickListener implements View.OnClickListener {
    public final MediaControllerView controller;
    public final int kind;

    public ControlClickListener(MediaControllerView controller, int kind) {
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        MediaControllerView view = controller;
        if (kind == 2) {
            // Play/pause does not need the null check on mediaPlayer.
            view.togglePlayPause();
            view.showWithTimeout(3000);
            return;
        }
        if (view.mediaPlayer == null) {
            return;
        }
        int pos = view.mediaPlayer.getCurrentPosition();
        if (kind == 0) {
            // The lower bound is the later of startPosition and startMarker. For example, at 5000
            // ms with a step of 10000 and a startMarker of 2000, the seek goes to 2000.
            pos = Math.max(pos - view.getSeekStep(), Math.max(view.startPosition, view.startMarker));
        } else {
            // The upper bound is the earlier of endMarker and the duration, so a forward seek
            // never passes either one.
            pos = Math.min(pos + view.getSeekStep(), Math.min(view.endMarker, view.mediaPlayer.getDuration()));
        }
        view.mediaPlayer.seekTo(pos);
        view.updateProgress();
        view.showWithTimeout(3000);
    }
}
