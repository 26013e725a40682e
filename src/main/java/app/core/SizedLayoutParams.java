package app.core;

public final class SizedLayoutParams extends BaseLayoutParams {

    public SizedLayoutParams(EffectSettings settings) {
        super(settings);
    }

    /**
     * With a texture set, min reports its width and max its height; without one, the stored
     * bounds.
     */
    @Override public final int getMin() {
        GlTexture texture = this.texture;
        return texture != null ? texture.width : min;
    }

    @Override public final int getMax() {
        GlTexture texture = this.texture;
        return texture != null ? texture.height : max;
    }

}
