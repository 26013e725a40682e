/*
 * Places one marker view and its time label over the seek bar. The marker is always centred on x;
 * the label is centred and then kept inside its parent. LayoutListener runs this directly, with x
 * from positionToX.
 */
package app.core;

import android.view.View;
import android.widget.TextView;

import com.alvomex.ui.common.widget.MediaControllerView;

/**
 * Centres a media controller's start (0) or end (1) marker and its time label on an x position
 * over the seek bar, and shows them.
 */
public final class MarkerPositionRunnable implements Runnable {
    public final MediaControllerView controller;
    public final float x;
    public final int which;

    public MarkerPositionRunnable(MediaControllerView controller, float x, int which) {
        this.controller = controller;
        this.x = x;
        this.which = which;
    }

    @Override
    public void run() {
        View marker = which == 0 ? controller.startMarkerView : controller.endMarkerView;
        TextView label = which == 0 ? controller.startMarkerText : controller.endMarkerText;
        // Subtracting half the width centres the view. getWidth is 0 before the first layout, so
        // at that point the view's left edge sits on x.
        marker.setX(x - marker.getWidth() / 2f);
        marker.setVisibility(View.VISIBLE);
        // The label stays inside its parent, so a marker near either end keeps a readable time.
        View parent = (View) label.getParent();
        float labelX = x - label.getWidth() / 2f;
        if (parent != null) {
            // Example: parent 300, label 60 and x 10 give 10 - 30 = -20, clamped to 0; x 290 gives
            // 260, clamped to 240. A label wider than its parent goes to 0.
            labelX = Math.max(0, Math.min(labelX, parent.getWidth() - label.getWidth()));
        }
        label.setX(labelX);
        label.setVisibility(View.VISIBLE);
    }
}
