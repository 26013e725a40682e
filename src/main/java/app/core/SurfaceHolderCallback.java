/*
 * Keeps the renderer's OutputSurface in step with the holder. Every change and the destruction are
 * queued onto the view's GL thread, so all EGL surface calls happen there, in holder-event order.
 * A change always destroys the old EGL window surface before making a new one and then updates the
 * viewport. A destruction also clears the stored surface and zeroes the stored size.
 */
package app.core;

import android.opengl.EGL14;
import android.view.SurfaceHolder;

import com.alvomex.renderer.VideoEffectSurfaceView;

/**
 * Follows the display surface the view shows its frames on: each change (re)creates the renderer's
 * EGL window surface for it on the GL thread; when it goes, the window surface is destroyed there.
 */
public final class SurfaceHolderCallback implements SurfaceHolder.Callback {
    public final VideoEffectSurfaceView view;

    public SurfaceHolderCallback(VideoEffectSurfaceView view) {
        this.view = view;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Queued so that the EGL calls run on the GL thread rather than on the thread delivering
        // holder callbacks.
        view.queueEvent(() -> {
            VideoRenderer renderer = view.renderer;
            OutputSurface state = renderer.eglState;
            // A native window can back only one EGL window surface at a time, so the old one is
            // destroyed before the new one is created.
            destroyWindowSurface(state);
            state.surface = holder.getSurface();
            state.width = width;
            state.height = height;
            // If EGL is not ready or the surface is invalid, eglSurface stays EGL_NO_SURFACE, but
            // updateViewport still receives the new width and height.
            if (state.isReady() && state.surface != null && state.surface.isValid()) {
                state.eglSurface = state.egl.createWindowSurface(state.surface);
            }
            renderer.updateViewport();
        });
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        view.queueEvent(() -> {
            OutputSurface state = view.renderer.eglState;
            destroyWindowSurface(state);
            // A null surface with zero size marks the state as having no display target.
            state.surface = null;
            state.width = 0;
            state.height = 0;
        });
    }

    private static void destroyWindowSurface(OutputSurface state) {
        // Skips null and EGL_NO_SURFACE, so a repeated call does nothing.
        if (state.eglSurface != null && state.eglSurface != EGL14.EGL_NO_SURFACE) {
            if (!EGL14.eglDestroySurface(state.egl.eglDisplay, state.eglSurface)) {
                // On failure the error is passed to checkEglError; the field is still reset to
                // EGL_NO_SURFACE below.
                EglHelper.checkEglError("eglDestroySurface");
            }
            state.eglSurface = EGL14.EGL_NO_SURFACE;
        }
    }
}
