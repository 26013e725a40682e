/*
 * A FrameEffect that, on each draw, binds one randomly chosen stored frame to texture unit 0.
 */
package app.core;

import java.util.Random;

/** Draws a randomly chosen one of the last frames instead of the current one. */
public class TimeShakeEffect extends FrameEffect {
    public final Random random = new Random();

    public TimeShakeEffect(FrameEffectSettings settings) {
        super(settings, settings.frameCount, false);
    }

    @Override
    public void bindTexture() {
        // nextInt picks from 0 to storedCount − 1; storedCount must be above 0, or nextInt throws
        // IllegalArgumentException.
        frames[random.nextInt(storedCount)].activate(0);
    }
}
