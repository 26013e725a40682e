/*
 * Names an effect by id, version and package, and builds a shader pass for it. The pass is built
 * by copying the preset settings registered for the id, giving the copy the camera size, and
 * constructing the settings' effect class by reflection.
 */
package app.core;

public class EffectSpec {
    private static final String DEFAULT_PACKAGE_NAME = "com.alvomex.effects.free";

    public final String effectId;
    public final String packageName;
    public final int version;

    /**
     * The two-argument form fills in a fixed default package name.
     */
    public EffectSpec(int version, String effectId) {
        this(version, effectId, DEFAULT_PACKAGE_NAME);
    }

    public EffectSpec(int version, String effectId, String packageName) {
        this.effectId = effectId;
        this.version = version;
        this.packageName = packageName;
    }

    /**
     * Only a PackEffectSpec whose pack is not owned counts as locked; every other spec is usable.
     */
    public final boolean isLocked() {
        return this instanceof PackEffectSpec && !((PackEffectSpec)this).owned;
    }

    /**
     * Returns null when no preset exists for effectId or when reflective construction throws; the
     * exception goes to Logger.report.
     */
    public final ShaderPass createEffect(CameraSize size) {
        final int width = size.width;
        final int height = size.height;
        EffectSettings effect = (EffectSettings) EffectPresets.presets.get(effectId);

        if (effect != null) {
            // The preset is cloned so writing width and height does not change the shared entry in
            // EffectPresets.presets.
            effect = effect.clone();
            effect.width = width;
            effect.height = height;
        }
        if (effect != null) {
            try {
                // The effect class needs a public constructor whose single parameter type is
                // exactly the settings object's runtime class.
                return (ShaderPass) effect.effectClass.getConstructor(effect.getClass()).newInstance(effect);
            }
            catch (Exception e) {
                Logger.report(e);
            }
        }
        return null;
    }
}
