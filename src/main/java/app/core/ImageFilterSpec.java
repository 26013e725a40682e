/*
 * Filter settings wired to the simple vertex and fragment shaders; textureRes is left at 0, so the
 * caller supplies the texture.
 */
package app.core;

import com.alvomex.R;

/** Draws an image texture supplied by the caller (the autoconfig scene's logo) as it is. */
public final class ImageFilterSpec extends FilterSettings {
    public ImageFilterSpec() {
        vertexShaderRes = R.raw.vs_simple;
        fragmentShaderRes = R.raw.fs_simple;
    }
}
