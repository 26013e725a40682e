/*
 * Deferred camera-related updates on MainActivity, chosen by kind. Kind 0 stops with the
 * err_camera toast, any kind other than 0 or 1 stops with err_camera_disconnected, and kind 1
 * resyncs recording and camera UI.
 */
package app.core;

import androidx.lifecycle.Lifecycle;

import com.alvomex.R;
import com.alvomex.ui.main.MainActivity;

public final class MainActivityTask implements Runnable {
    public final CameraUiBridge bridge;
    public final int kind;

    public MainActivityTask(CameraUiBridge activity, int kind) {
        this.kind = kind;
        this.bridge = activity;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        CameraUiBridge mainActivity = this.bridge;

        switch (kind) {
            case 0: {
                MainActivity activity = mainActivity.activity;
                int requestCode = MainActivity.INITIAL_STATE;
                activity.stopWithToast(R.string.err_camera);
                break;
            }
            case 1: {
                MainActivity activity = mainActivity.activity;
                // Recording is paused only when it is both active and busy; active but not busy
                // leaves the recording UI untouched here.
                if (RecordingManager.isRecording()) {
                    if (RecordingManager.isBusy()) {
                        RecordingManager.setPaused(true);
                        activity.resetRecordingUi();
                    }
                } else {
                    activity.showIdleState();
                }

                activity.refreshStartDelay();

                // compareTo against STARTED is at least 0 only for STARTED or RESUMED, so a
                // stopped or created activity skips the camera refresh.
                if (activity.getLifecycle().getCurrentState().compareTo(Lifecycle.State.STARTED) >= 0) {
                    activity.updateProjectName();
                    activity.refreshCamera();
                    ToolbarClickListener2 controller = activity.effectButtonController;
                    // busy is set before applyState reapplies the controller's current state.
                    controller.busy = true;
                    controller.applyState(controller.state);
                }
                break;
            }
            default: {
                MainActivity activity = mainActivity.activity;
                int requestCode = MainActivity.INITIAL_STATE;
                activity.stopWithToast(R.string.err_camera_disconnected);
                break;
            }
        }
    }

    /**
     * The controller argument is not stored; this constructor always yields kind 1.
     */
    public MainActivityTask(CameraUiBridge activity, CameraController controller) {
        this.kind = 1;
        this.bridge = activity;
    }
}
