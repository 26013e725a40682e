/*
 * Hides a shown media controller when its anchor view is pressed, while leaving the touch to the
 * anchor's own handling.
 */
package app.core;

import android.view.MotionEvent;
import android.view.View;

import com.alvomex.ui.common.widget.MediaControllerView;

/**
 * Touch listener set on a media controller's anchor view: a touch on the anchor hides the shown
 * controller and is not consumed.
 */
public final class AnchorTouchListener implements View.OnTouchListener {
    public final int kind;
    public final MediaControllerView controller;

    public AnchorTouchListener(int kind, MediaControllerView controller) {
        this.kind = kind;
        this.controller = controller;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the press that starts a gesture counts, and only while the controller is attached.
        if (event.getAction() == MotionEvent.ACTION_DOWN && controller.attached) {
            controller.hide();
        }
        // Returning false leaves the touch unconsumed, so the anchor's own touch handling still
        // runs.
        return false;
    }
}
