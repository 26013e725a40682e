/*
 * Runs one scheduled step for a MediaControllerView, chosen by kind: it either hides the view, or
 * refreshes the progress and reposts itself so that updates land on whole seconds.
 */
package app.core;

import com.alvomex.ui.common.widget.MediaControllerView;

/**
 * Timed work of a media controller: kind 0 hides it, kind 1 refreshes the progress and repeats
 * at the next whole second while the media plays.
 */
public final class ControllerRunnable implements Runnable {
    public final MediaControllerView controller;
    public final int kind;

    public ControllerRunnable(MediaControllerView controller, int kind) {
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public void run() {
        MediaControllerView view = controller;
        if (kind == 0) {
            view.hide();
            return;
        }
        int pos = (int) view.updateProgress();
        if (!view.dragging && view.attached && view.mediaPlayer != null && view.mediaPlayer.isPlaying()) {
            // The delay lands the next run on the next second boundary: at 12340 ms it is 1000 -
            // 340 = 660 ms, so the next refresh comes at 13000.
            view.postDelayed(this, 1000 - (pos % 1000));
        }
    }
}
