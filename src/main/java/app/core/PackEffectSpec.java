/*
 * Adds a mutable owned flag to the base spec; each new instance starts unowned until something
 * sets it.
 */
package app.core;

/** An effect of a purchasable pack; usable once the pack is owned (set from the purchases). */
public class PackEffectSpec extends EffectSpec {
    public boolean owned = false;

    public PackEffectSpec(int version, String effectId, String packageName) {
        super(version, effectId, packageName);
    }
}
