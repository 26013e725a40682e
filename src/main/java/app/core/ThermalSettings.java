/*
 * A settings holder whose palette field is read once by ThermalEffect's constructor.
 */
package app.core;

/** Settings of a palette effect: the colour map drawable that brightness is looked up in. */
public class ThermalSettings extends EffectSettings {
    public int palette;
}
