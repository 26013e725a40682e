/*
 * Holds two flags about the camera that the main screen reads.
 */
package app.core;

/** Camera flags the main screen reads to highlight its toolbar. */
public final class CameraState {
    public boolean cameraActive;
    public boolean cameraBusy;
}
