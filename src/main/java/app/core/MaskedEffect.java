/*
 * Picks a texture resource from the settings according to the output height, returns it as the
 * second texture for drawing, and frees it on release.
 */
package app.core;

/**
 * Draws the frame together with a mask or colour-map drawable (tex2), picked for the output size:
 * start up to 240 lines, end up to 480 lines, offset above.
 */
public class MaskedEffect extends BaseLayoutParams {
    public GlTexture mask;

    public MaskedEffect(ByteCounterState settings) {
        super(settings);
        // Tells the base class that a second texture is sampled.
        samplesTexture2 = true;
        // height is set by the base constructor. Example: height 360 is over 240 but not over 480,
        // so settings.end is used.
        int res = height <= 240 ? settings.start : height <= 480 ? settings.end : settings.offset;
        mask = new GlTexture(res);
    }

    @Override
    public GlTexture texture2() {
        return mask;
    }

    @Override
    public void release() {
        // The null check makes a second release a no-op.
        if (mask != null) {
            mask.release();
            mask = null;
        }
        super.release();
    }
}
