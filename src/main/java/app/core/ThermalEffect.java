/*
 * Loads the palette texture at construction, offers it as the second texture and releases it
 * before the parent's resources.
 */
package app.core;

/** Colours the frame by looking its brightness up in a palette drawable (tex2). */
public class ThermalEffect extends BaseLayoutParams {
    public GlTexture palette;

    public ThermalEffect(ThermalSettings settings) {
        super(settings);
        samplesTexture2 = true;
        // The palette is uploaded once here; a later change to settings.palette has no effect on
        // this instance.
        palette = new GlTexture(settings.palette);
    }

    @Override
    public GlTexture texture2() {
        return palette;
    }

    @Override
    public void release() {
        // The null check lets release run more than once without releasing the palette twice.
        if (palette != null) {
            palette.release();
            palette = null;
        }
        super.release();
    }
}
