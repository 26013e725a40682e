package app.core;

public final class SizedLayoutParams extends BaseLayoutParams {

    public SizedLayoutParams(EffectSettings settings) {
        super(settings);
    }

    /**
     * With a texture set, the pass reports its width and height; without one, the stored size.
     */
    @Override public final int getWidth() {
        GlTexture texture = this.texture;
        return texture != null ? texture.width : width;
    }

    @Override public final int getHeight() {
        GlTexture texture = this.texture;
        return texture != null ? texture.height : height;
    }

}
