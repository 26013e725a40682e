/*
 * Holds the settings of a two-tone tint: channel scales, contrast and brightness.
 */
package app.core;

/** Settings of a two-tone tint: per-channel scales of the tint colour, contrast and brightness. */
public class ColorTintSettings extends EffectSettings {
    public float redScale;
    public float greenScale;
    public float blueScale;
    public float alphaScale;
    public float contrast;
    public float brightness;
}
