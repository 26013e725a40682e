/*
 * Copies noPacks into the renderer's hasPendingResize flag, on the surface's GL thread, when run.
 */
package app.core;

import com.alvomex.renderer.VideoEffectSurfaceView;

/**
 * Runs on the GL thread of a VideoEffectSurfaceView after the owned effect packs changed: the
 * watermark is drawn only while no pack is owned.
 */
public final class EffectsUpdate implements Runnable {
    public final VideoEffectSurfaceView surface;
    public final boolean noPacks;

    public EffectsUpdate(VideoEffectSurfaceView surface, boolean noPacks) {
        this.surface = surface;
        this.noPacks = noPacks;
    }

    @Override
    public void run() {
        // true turns the watermark on and false turns it off.
        surface.renderer.hasPendingResize = noPacks;
    }
}
