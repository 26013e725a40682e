/*
 * Single-method callback for the camera SurfaceTexture; implementations must accept null.
 */
package app.core;

import android.graphics.SurfaceTexture;

/**
 * Told the camera's SurfaceTexture when the renderer has made one (and null when the view's surface
 * goes away).
 */
public interface FrameAvailableListener {
    void onFrameAvailable(SurfaceTexture surfaceTexture);
}
