package app.core;

import android.os.Handler;

import com.alvomex.ui.main.MainActivity;

public final class DeferredTaskRunnable implements Runnable {
    public final TaskCallback callback;
    public final int mode;
    public final CameraController owner;

    public DeferredTaskRunnable(CameraController cameraController, TaskCallback taskCallback, int i) {
        this.mode = i;
        this.owner = cameraController;
        this.callback = taskCallback;
    }

    @Override
    public final void run() {
        TaskCallback taskCallback = this.callback;
        // Mode 0 switches the camera and posts mode 1 to mainHandler. Every other mode does that
        // follow-up on the handler's thread.
        switch (this.mode) {
            case 0:
                CameraController cameraController = this.owner;
                Handler handler = cameraController.mainHandler;
                try {
                    cameraController.switchCamera();
                    handler.post(new DeferredTaskRunnable(cameraController, taskCallback, 1));
                    return;
                } catch (IllegalStateException e) {
                    handler.post(new PreviewStartTask(4, taskCallback, e));
                    return;
                } catch (Exception e2) {
                    Logger.logError(e2);
                    handler.post(new PreviewStartTask(5, taskCallback, e2));
                    return;
                }
            default:
                // The callback's target must be a MainActivity, or this cast throws.
                MainActivity mainActivity = (MainActivity) taskCallback.target;
                LifecycleState lifecycleState = mainActivity.lifecycleRegistry.state;
                // Nothing runs below CREATED. resumeSession also needs shouldResume and the
                // RESUMED state.
                if (lifecycleState.compareTo(LifecycleState.CREATED) >= 0) {
                    if (taskCallback.shouldResume && lifecycleState == LifecycleState.RESUMED) {
                        int i = MainActivity.instanceCounter;
                        mainActivity.resumeSession();
                    }
                    mainActivity.updateUi();
                    mainActivity.cameraStateController.setEnabled(true);
                    return;
                }
                return;
        }
    }
}
