/*
 * Runs lifecycle work for a camera on the controller's camera thread, chosen by kind.
 */
package app.core;

/**
 * Lifecycle work for a CameraController, run on its camera thread. Kind 0 closes the camera
 * (activity paused), 1 updates the display orientation (configuration changed), 3 closes the
 * camera and ends the camera thread (activity destroyed).
 */
public final class CameraTask implements Runnable {
    public final CameraController controller;
    public final int kind;

    public CameraTask(CameraController controller, int kind) {
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                controller.closeCamera();
                break;
            case 1:
                controller.updateDisplayOrientation();
                break;
            // Kind 3 and any other value land here. The camera is closed first, then the thread is
            // told to quit, so the close runs on that thread before it stops.
            default:
                controller.closeCamera();
                controller.cameraThread.quitSafely();
                break;
        }
    }
}
