/*
 * Only sets resource ids on FilterSettings fields: the simple vertex shader, the watermark
 * fragment shader and the watermark drawable as texture.
 */
package app.core;

import com.alvomex.R;

/**
 * The watermark pass: draws the app_watermark drawable at its own size (width and height, set by
 * the renderer) in the frame's corner.
 */
public final class WatermarkSpec extends FilterSettings {
    public WatermarkSpec() {
        vertexShaderRes = R.raw.vs_simple;
        fragmentShaderRes = R.raw.fs_watermark;
        textureRes = R.drawable.app_watermark;
    }
}
