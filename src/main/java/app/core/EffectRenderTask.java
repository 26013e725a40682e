/*
 * Carries one piece of work to a surface's GL thread, selected by kind.
 */
package app.core;

import android.opengl.GLSurfaceView;

import com.alvomex.renderer.VideoEffectSurfaceView;

/**
 * Runs on the GL thread of a VideoEffectSurfaceView. Kind 2 hands the chosen effect to the
 * renderer, which switches to it on its next frame.
 */
public final class EffectRenderTask implements Runnable {
    public final int kind;
    public final GLSurfaceView surface;
    public final EffectSpec effect;

    public EffectRenderTask(int kind, GLSurfaceView surface, EffectSpec effect) {
        this.kind = kind;
        this.surface = surface;
        this.effect = effect;
    }

    @Override
    public void run() {
        // Only kind 2 acts, and the surface must be a VideoEffectSurfaceView or the cast throws.
        if (kind == 2) {
            ((VideoEffectSurfaceView) surface).renderer.pendingFactory = effect;
        }
    }
}
