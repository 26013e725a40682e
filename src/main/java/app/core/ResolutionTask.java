/*
 * Applies a new camera picture size or video size to the renderer on the GL thread and sets the
 * flag the renderer acts on.
 */
package app.core;

import com.alvomex.renderer.VideoEffectSurfaceView;

/**
 * Runs on the GL thread. Input (1): the camera picture's size, which only changes the picture's
 * transform. Output (0): the video size, which rebuilds the pipeline at the next frame.
 */
public final class ResolutionTask implements Runnable {
    public final VideoEffectSurfaceView view;
    public final CameraSize size;
    public final int input;

    public ResolutionTask(VideoEffectSurfaceView view, CameraSize size, int input) {
        this.view = view;
        this.size = size;
        this.input = input;
    }

    @Override
    public void run() {
        VideoRenderer renderer = view.renderer;
        if (input == 1) {
            // An equal size sets no flag, so reporting the same size again causes no extra work.
            if (!size.equals(renderer.viewportSize)) {
                renderer.viewportSize = size;
                renderer.pendingUpdate = true;
            }
        } else if (!size.equals(renderer.videoSize)) {
            renderer.videoSize = size;
            // Because the task runs on the GL thread, these renderer fields are written by the
            // thread that reads them, without locking.
            renderer.rebuildPending = true;
        }
    }
}
