package app.core;

/** Settings of a filter pass that may draw a drawable of its own. */
public class FilterSettings extends EffectSettings {
    /** The drawable the pass samples; 0 when its user supplies the texture. */
    public int textureRes;
}
