package app.core;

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
                MainActivity activity = (MainActivity) mainActivity.owner;
                int requestCode = MainActivity.requestCode;
                activity.showError(R.string.err_camera);
                break;
            }
            case 1: {
                MainActivity activity = (MainActivity) mainActivity.owner;
                if (RecordingManager.isRecording()) {
                    if (RecordingManager.isBusy()) {
                        RecordingManager.setPaused(true);
                        activity.onRecordingPaused();
                    }
                } else {
                    activity.resetRecordingState();
                }

                activity.refreshUi();

                if (activity.lifecycleRegistry.state.compareTo(LifecycleState.STARTED) >= 0) {
                    activity.updateControls();
                    activity.updateStatus();
                    ToolbarClickListener2 controller = activity.toolbarListener;
                    controller.busy = true;
                    controller.applyState(controller.state);
                }
                break;
            }
            default: {
                MainActivity activity = (MainActivity) mainActivity.owner;
                int requestCode = MainActivity.requestCode;
                activity.showError(R.string.err_camera_disconnected);
                break;
            }
        }
    }

    public MainActivityTask(CameraUiBridge activity, CameraController controller) {
        this.kind = 1;
        this.bridge = activity;
    }
}
