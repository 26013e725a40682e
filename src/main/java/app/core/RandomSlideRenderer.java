/*
 * Shader effect that blends in a second texture, uniform tex2 on texture unit 2, picked from 20
 * drawable slides. It switches to a different random slide once enough frame time has built up.
 * Textures are created lazily: slide 0 in the constructor and the others the first time they are
 * picked, and release frees each one that was created. The bound texture is previousIndex, so the
 * display trails the newest pick by one switch.
 */
package app.core;

import android.opengl.GLES20;

import com.alvomex.R;

import java.util.Random;

public class RandomSlideRenderer extends BaseLayoutParams {

    public final Random random = new Random();
    public final GlTexture[] renderers = new GlTexture[20];
    public int previousIndex = 0;
    public int currentIndex = 0;
    public int frameCounter = 0;
    public final int[] resourceIds = {
            R.drawable.film_01, R.drawable.film_02, R.drawable.film_03, R.drawable.film_04, R.drawable.film_05,
            R.drawable.film_06, R.drawable.film_07, R.drawable.film_08, R.drawable.film_09, R.drawable.film_10,
            R.drawable.film_11, R.drawable.film_12, R.drawable.film_13, R.drawable.film_14, R.drawable.film_15,
            R.drawable.film_16, R.drawable.film_17, R.drawable.film_18, R.drawable.film_19, R.drawable.film_20
    };

    public RandomSlideRenderer(EffectSettings effectSettings) {
        super(effectSettings);
        renderers[0] = new GlTexture(resourceIds[0]);
    }

    @Override
    public final void bindTexture() {
        super.bindTexture();
        // previousIndex always names a created texture, either slot 0 or a slot that was created
        // when it was picked.
        renderers[previousIndex].activate(2);
    }

    @Override
    public final void queryLocations() {
        super.queryLocations();
        texture2Location = GLES20.glGetUniformLocation(program.handle, "tex2");
    }

    @Override
    public final void onDrawn() {
        // Adds the milliseconds between the last two frames. Once 66 or more have built up, the
        // counter resets and a new slide is chosen. For example, frames 20 ms apart reach 80 on
        // the fourth frame and switch then.
        frameCounter = (int) (lastTimeMs - prevTimeMs + (long) frameCounter);
        if (frameCounter >= 66) {
            frameCounter = 0;
            // switch to a different, randomly chosen slide
            previousIndex = currentIndex;
            // Draws again until the index differs from the previous one, so the same slide never
            // follows itself. This needs at least two slots.
            do {currentIndex = random.nextInt(renderers.length);
            }
            while (currentIndex == previousIndex);
            if (renderers[currentIndex] == null) {
                renderers[currentIndex] = new GlTexture(resourceIds[currentIndex]);
            }
        }
    }

    @Override
    public final void release() {
        for (GlTexture textureRenderer : renderers) {
            if (textureRenderer != null) textureRenderer.release();
        }
        super.release();
    }

    @Override
    public final void draw() {
        super.draw();
        // Points the tex2 sampler at texture unit 2, the unit bindTexture activates.
        GLES20.glUniform1i(texture2Location, 2);
    }
}
