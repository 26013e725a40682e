/*
 * Bridges a SurfaceHolder to a SurfaceRenderThread by reposting its pending frame on the main
 * looper after each surface change.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

/**
 * Redraws the render thread's last frame when its surface is (re)made or resized, so a paused
 * player keeps showing its picture. The redraw is posted because drawing is refused while the
 * holder is still creating the surface.
 */
public final class SurfaceCallback implements SurfaceHolder.Callback {
    public final SurfaceRenderThread renderThread;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public SurfaceCallback(SurfaceRenderThread renderThread) {
        this.renderThread = renderThread;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // pendingFrame is read when the posted task runs, not when it is posted, so the latest
        // frame is drawn.
        handler.post(() -> renderThread.present(renderThread.pendingFrame));
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The null token removes every queued redraw, so none runs after the surface is gone.
        handler.removeCallbacksAndMessages(null);
    }
}
