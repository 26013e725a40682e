/*
 * A FrameEffect variant that only decides when a new frame is captured.
 */
package app.core;

/**
 * Holds one frame for a while (a new one every 6 draws) and draws the current frame over it (tex2),
 * like a strobe-lit multiple exposure.
 */
public class StroboscopeEffect extends FrameEffect {
    public StroboscopeEffect(EffectSettings settings) {
        super(settings, 1, true);
    }

    @Override
    public boolean captureDue() {
        // frameCount 0, 6, 12 and so on capture; the five frames between reuse the held one.
        return frameCount % 6 == 0;
    }
}
