/*
 * Carries the main activity and whether recording resumes once a camera switch is done.
 */
package app.core;

import com.alvomex.ui.main.MainActivity;

/**
 * Carries a camera switch back to the main screen: target is the activity, and shouldResume
 * tells whether recording was paused for the switch and resumes after it.
 */
public final class CameraSwitchCallback {
    public final MainActivity target;
    public final boolean shouldResume;

    public CameraSwitchCallback(MainActivity target, boolean shouldResume) {
        this.target = target;
        this.shouldResume = shouldResume;
    }
}
