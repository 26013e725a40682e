/*
 * Runs after each layout pass of the media controller. It turns the start and end markers' media
 * times into seek-bar progress and then into x positions, and places the markers there. Nothing is
 * placed until a player with a positive duration is attached.
 */
package app.core;

import android.view.ViewTreeObserver;

import com.alvomex.ui.common.widget.MediaControllerView;

/**
 * Global layout listener of a media controller: marker positions depend on the seek bar's width,
 * so each layout places the set markers again.
 */
public final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final int kind;
    public final MediaControllerView controller;

    public LayoutListener(int kind, MediaControllerView controller) {
        this.kind = kind;
        this.controller = controller;
    }

    @Override
    public void onGlobalLayout() {
        MediaControllerView view = controller;
        int duration = view.mediaPlayer == null ? 0 : view.mediaPlayer.getDuration();
        if (duration <= 0) {
            return;
        }
        int max = view.seekBar.getMax();
        // MIN_VALUE and MAX_VALUE mean a marker is unset. The float product keeps max times marker
        // from overflowing int; for example max 1000, duration 20000 and startMarker 5000 give
        // progress 250.
        if (view.startMarker != Integer.MIN_VALUE) {
            // The runnable is run directly rather than posted, so the markers move inside this
            // layout callback.
            new MarkerPositionRunnable(view, view.positionToX((int) ((float) max * view.startMarker / duration)), 0).run();
        }
        if (view.endMarker != Integer.MAX_VALUE) {
            new MarkerPositionRunnable(view, view.positionToX((int) ((float) max * view.endMarker / duration)), 1).run();
        }
    }
}
