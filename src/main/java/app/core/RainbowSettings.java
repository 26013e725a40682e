/*
 * Plain settings that RainbowEffect copies when it is made; later changes here do not reach an
 * existing effect.
 */
package app.core;

/** Settings of the rainbow tint: direction 1 horizontal, 2 vertical, 3 radial; its strength. */
public class RainbowSettings extends EffectSettings {
    public int direction;
    public float strength;
}
