/*
 * Runnable whose kind selects the action. Only kind 1 does anything; any other kind runs as a
 * no-op.
 */
package app.core;

import com.alvomex.renderer.VideoEffectSurfaceView;

/**
 * Runs on the GL thread; kind 1 hands the surface-texture listener to the renderer, which tells it
 * of each SurfaceTexture it creates.
 */
public final class ListenerTask implements Runnable {
    public final int kind;
    public final VideoEffectSurfaceView view;
    public final FrameAvailableListener listener;

    public ListenerTask(int kind, VideoEffectSurfaceView view, FrameAvailableListener listener) {
        this.kind = kind;
        this.view = view;
        this.listener = listener;
    }

    @Override
    public void run() {
        if (kind == 1) {
            // Replaces any callback set before; a null listener stores null.
            view.renderer.surfaceCallback = listener;
        }
    }
}
