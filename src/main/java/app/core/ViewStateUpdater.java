/*
 * Runnable that applies two flip flags to a surface view's renderer and rebuilds its matrix only
 * when either flag differs from the current value.
 */
package app.core;

import com.alvomex.renderer.VideoEffectSurfaceView;

public final class ViewStateUpdater implements Runnable {
    public final VideoEffectSurfaceView view;
    public final boolean enabled;
    public final boolean visible;

    public ViewStateUpdater(VideoEffectSurfaceView view, boolean enabled, boolean visible) {
        this.view = view;
        this.enabled = enabled;
        this.visible = visible;
    }

    @Override
    public final void run() {
        // The visible flag drives flipY and the enabled flag drives flipX.
        boolean flipState = this.visible;
        boolean flipVertical = this.enabled;
        VideoRenderer renderer = view.renderer;
        if ((renderer.flipY != flipState) || (renderer.flipX != flipVertical)) {
            renderer.flipY = flipState;
            renderer.flipX = flipVertical;
            renderer.updateMatrix();
        }
    }
}
