/*
 * Plain public fields, filled in by the caller, that StarTrekEffect copies once in its
 * constructor.
 */
package app.core;

/**
 * Settings of an image-sequence overlay: asset files filePrefix + three-digit frame number +
 * ".png", frames startFrame to endFrame, mixed over the frame with alpha.
 */
public class StarTrekSettings extends EffectSettings {
    public String filePrefix;
    public int startFrame;
    public int endFrame;
    public float alpha;
}
