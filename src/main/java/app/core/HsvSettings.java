/*
 * Settings holder of three floats that a hue, saturation and brightness pass reads.
 */
package app.core;

/** Settings of a hue/saturation/brightness change (hue shift in turns). */
public class HsvSettings extends EffectSettings {
    public float hueShift;
    public float saturation;
    public float brightness;
}
