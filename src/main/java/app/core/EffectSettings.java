/*
 * A plain, copyable set of fields that describes one effect pass and is read when the pass is
 * built.
 */
package app.core;

/**
 * Parameters of one effect pass: the pass class EffectSpec.createEffect builds, its two raw shader
 * resources and its size. Presets are cloned before the size is set.
 */
public class EffectSettings implements Cloneable {
    /** The ShaderPass subclass built; it needs a public constructor taking this exact class. */
    public Class effectClass;
    public int vertexShaderRes;
    public int fragmentShaderRes;
    /** Text put before both shader sources (#define lines), or null. */
    public String programOptions;
    public int width;
    public int height;
    public boolean hasDepth;
    /** The pass samples a texture given to it (set on its texture field) instead of its own. */
    public boolean externalTexture;

    @Override
    public EffectSettings clone() {
        try {
            // A field-by-field copy; the fields are primitives, a Class and a String, so a preset
            // and its copy share nothing mutable.
            return (EffectSettings) super.clone();
        } catch (CloneNotSupportedException e) {
            // Unreachable, since the class implements Cloneable.
            throw new AssertionError(e);
        }
    }
}
