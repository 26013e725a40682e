/*
 * Settings holder whose frameCount sets the size of FrameEffect's ring of kept frames.
 */
package app.core;

/** Settings of an effect that keeps past frames: how many it keeps. */
public class FrameEffectSettings extends EffectSettings {
    public int frameCount;
}
