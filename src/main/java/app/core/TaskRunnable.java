/*
 * A background job that points a camera controller at a UI bridge and opens the camera with a code
 * and a size. It then posts a PreviewStartTask to the controller's main handler to report the
 * result: kind 8 on success, kind 9 for an IllegalStateException, and kind 3 for any other
 * Exception after logging it through Logger.
 */
package app.core;

import android.os.Handler;

public final class TaskRunnable implements Runnable {

    public final CameraUiBridge request;
    public final int code;
    public final CameraSize payload;
    public final ProjectStore callback;
    public final CameraController dispatcher;

    public TaskRunnable(CameraController dispatcher, CameraUiBridge request, int code, CameraSize payload, ProjectStore callback) {
        this.dispatcher = dispatcher;
        this.request = request;
        this.code = code;
        this.payload = payload;
        this.callback = callback;
    }

    @Override
    public void run() {
        CameraUiBridge request = this.request;
        int code = this.code;
        CameraSize payload = this.payload;
        ProjectStore callback = this.callback;
        CameraController dispatcher = this.dispatcher;
        Handler handler = dispatcher.mainHandler;

        // The outcome is posted back through the controller's handler.
        try {
            dispatcher.uiBridge = request;
            // If this throws, the success task below is never posted; only one of the three result
            // tasks runs.
            dispatcher.openCamera(code, payload);

            handler.post(new PreviewStartTask(8, dispatcher, callback));
        } catch (IllegalStateException e) {
            handler.post(new PreviewStartTask(9, callback, e));
        } catch (Exception e) {
            // Report.
            Logger.report(e);
            handler.post(new PreviewStartTask(3, callback, e));
        }
    }
}
