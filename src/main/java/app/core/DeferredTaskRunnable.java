/*
 * Carries out a camera switch in two stages. Mode 0 switches the camera on whichever thread runs
 * it. It then posts one of two things to the controller's main handler: a mode-1 instance of this
 * class, or a PreviewStartTask carrying the error. Any nonzero mode updates the activity held by
 * the callback, once its lifecycle allows it.
 */
package app.core;

import android.os.Handler;

import androidx.lifecycle.Lifecycle;

import com.alvomex.ui.main.MainActivity;

public final class DeferredTaskRunnable implements Runnable {
    public final CameraSwitchCallback callback;
    public final int mode;
    public final CameraController owner;

    public DeferredTaskRunnable(CameraController cameraController, CameraSwitchCallback taskCallback, int i) {
        this.mode = i;
        this.owner = cameraController;
        this.callback = taskCallback;
    }

    @Override
    public final void run() {
        CameraSwitchCallback taskCallback = this.callback;
        // Mode 0 is the work step, and every other value goes to the UI step below.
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
                MainActivity mainActivity = taskCallback.target;
                Lifecycle.State lifecycleState = mainActivity.getLifecycle().getCurrentState();
                // Nothing runs below CREATED. startRecording also needs shouldResume and the
                // RESUMED state.
                if (lifecycleState.compareTo(Lifecycle.State.CREATED) >= 0) {
                    if (taskCallback.shouldResume && lifecycleState == Lifecycle.State.RESUMED) {
                        int i = MainActivity.INITIAL_STATE;
                        mainActivity.startRecording();
                    }
                    // The flip and the stop-button update run in every state from CREATED up, even
                    // when recording is not started.
                    mainActivity.applyCameraFlip();
                    mainActivity.cameraButtonController.updateStopButton(true);
                    return;
                }
                return;
        }
    }
}
