/*
 * Keeps the effect strip's visibility in step with the recorder state that the main screen passes
 * in.
 */
package app.core;

import android.view.View;

import com.alvomex.R;
import com.alvomex.ui.main.MainActivity;

/**
 * Shows the effect strip while no recording is running (state 0: idle, 1: paused) and hides it
 * while recording (state 2).
 */
public final class RecordButtonController {
    public final View effectsView;
    public int state;

    public RecordButtonController(MainActivity activity) {
        this.effectsView = activity.findViewById(R.id.rv_effects);
    }

    public void setState(int state) {
        this.state = state;
        // INVISIBLE rather than GONE keeps the strip's space in the layout, so other views do not
        // move while recording.
        effectsView.setVisibility(state == 2 ? View.INVISIBLE : View.VISIBLE);
    }
}
