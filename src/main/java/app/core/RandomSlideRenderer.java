package app.core;

import android.opengl.GLES20;

import java.util.Random;

public class RandomSlideRenderer extends BaseLayoutParams {

    public final Random random = new Random();
    public final GlTexture[] renderers = new TextureRenderer[20];
    public int previousIndex = 0;
    public int currentIndex = 0;
    public int frameCounter = 0;
    public final int[] resourceIds = {};

    public RandomSlideRenderer(EffectSettings effectSettings) {
        super(effectSettings);
        renderers[0] = new TextureRenderer(resourceIds[0]);
    }

    @Override
    public final void onResume() {
        super.onResume();
        renderers[previousIndex].activate(2);
    }

    @Override
    public final void initUniforms() {
        super.initUniforms();
        uniformLocation = GLES20.glGetUniformLocation(program.handle, "");
    }

    @Override
    public final void update() {
        frameCounter = (int) (frameTime - lastFrameTime + (long) frameCounter);
        if (frameCounter >= 66) {
            frameCounter = 0;
            // switch to a different, randomly chosen slide
            previousIndex = currentIndex;
            do {currentIndex = random.nextInt(renderers.length);
            }
            while (currentIndex == previousIndex);
            if (renderers[currentIndex] == null) {
                renderers[currentIndex] = new TextureRenderer(resourceIds[currentIndex]);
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
        GLES20.glUniform1i(uniformLocation, 2);
    }
}
