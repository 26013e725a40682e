/*
 * Links camera frame arrival to on-demand rendering: each onFrameAvailable call asks the view to
 * render once, whatever SurfaceTexture it is given.
 */
package app.core;

import android.graphics.SurfaceTexture;

import com.alvomex.renderer.VideoEffectSurfaceView;

/** Asks the view for a render each time the camera delivers a new frame. */
public final class FrameListener {
    public final VideoEffectSurfaceView view;

    public FrameListener(VideoEffectSurfaceView view) {
        this.view = view;
    }

    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        view.requestRender();
    }
}
