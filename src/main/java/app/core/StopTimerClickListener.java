/*
 * Handles the stop-timer page's buttons by kind. Kind 0 toggles the stop point. It checks whether
 * the media controller has an end marker, then changes the marker, the fragment's playbackHelper
 * and stopPosition, the shared TimeMapper list and the button label together so they stay in step.
 * Last, it redraws the controller's progress. Kind 1 simply finishes the activity.
 */
package app.core;

import android.view.View;

import com.alvomex.R;
import com.alvomex.ui.common.widget.MediaControllerView;

/**
 * Buttons of the stop-timer page. Kind 0 sets the stop time at the preview's current position,
 * or clears the one that is set; the recorder stops at RecordingManager.timeMapper's stop time.
 * Kind 1 closes the timer screen.
 */
public final class StopTimerClickListener implements View.OnClickListener {
    public final StopTimerFragment fragment;
    public final int kind;

    public StopTimerClickListener(StopTimerFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        StopTimerFragment f = fragment;
        if (kind == 1) {
            f.requireActivity().finish();
            return;
        }
        MediaControllerView controller = f.mediaController;
        // A tap before the controller and the playback helper exist does nothing.
        if (controller == null || f.playbackHelper == null) {
            return;
        }
        TimeMapper stops = RecordingManager.timeMapper;
        // Integer.MAX_VALUE means there is no end marker, so this branch clears the existing stop.
        if (controller.getEndMarkerPos() != Integer.MAX_VALUE) {
            controller.clearEndMarker();
            f.playbackHelper.reset();
            f.stopPosition = -1;
            // The list is shared with the recorder, so it is changed only under its lock; an empty
            // list means no stop.
            synchronized (stops.lock) {
                stops.items.clear();
            }
            f.stopButton.setText(R.string.stop_timer_set);
        } else {
            int position = f.playerControl.getCurrentPosition();
            // An invalid position (too near either end) sets nothing.
            if (!controller.setEndMarker(position)) {
                return;
            }
            f.playbackHelper.reset();
            f.playbackHelper.schedule(position);
            f.stopPosition = position;
            // The list holds at most one stop point, because it is cleared before the new position
            // is added.
            synchronized (stops.lock) {
                stops.items.clear();
                stops.items.add((long) position);
            }
            f.stopButton.setText(R.string.stop_timer_clear);
        }
        controller.updateProgress();
    }
}
