/*
 * Overlays an animated PNG sequence from the assets on the frame. The constructor loads the first
 * image into frameTexture, which is offered through texture2 with samplesTexture2 set. setUniforms
 * passes the fixed alpha to the shader's mix_value. After each draw, onDrawn steps to the next
 * image and uploads it, wrapping from endFrame back to startFrame.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.alvomex.GarudaApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Mixes an image sequence from the assets over the frame (tex2, mix_value = alpha), one sequence
 * frame per draw, looping from startFrame to endFrame.
 */
public class StarTrekEffect extends BaseLayoutParams {
    public final String filePrefix;
    public final int startFrame;
    public final int endFrame;
    public final float mixValue;
    /**
     * Holds -1 until queryLocations runs; GL ignores a uniform set at location -1.
     */
    public int mixValueLocation = -1;
    public int sequenceFrame;
    public GlTexture frameTexture;

    public StarTrekEffect(StarTrekSettings settings) {
        super(settings);
        samplesTexture2 = true;
        filePrefix = settings.filePrefix;
        startFrame = settings.startFrame;
        endFrame = settings.endFrame;
        mixValue = settings.alpha;
        sequenceFrame = startFrame;
        frameTexture = new GlTexture();
        loadFrame(sequenceFrame);
    }

    /** Uploads sequence frame number n into frameTexture. */
    public final void loadFrame(int n) {
        // Pads the number to three digits using Locale.US digits: prefix "f" with n 7 gives
        // "f007.png". The padding is only a minimum width, so n 1000 gives "f1000.png".
        String name = filePrefix + String.format(Locale.US, "%03d", n) + ".png";
        try (InputStream in = GarudaApplication.getAppContext().getAssets().open(name)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            frameTexture.upload(bitmap);
            bitmap.recycle();
        } catch (IOException e) {
            throw new RuntimeException("Cannot read " + name, e);
        }
    }

    @Override
    public void queryLocations() {
        super.queryLocations();
        mixValueLocation = GLES20.glGetUniformLocation(program.handle, "mix_value");
    }

    @Override
    public void setUniforms() {
        super.setUniforms();
        GLES20.glUniform1f(mixValueLocation, mixValue);
    }

    @Override
    public GlTexture texture2() {
        return frameTexture;
    }

    @Override
    public void onDrawn() {
        // With startFrame 1 and endFrame 3, the images shown run 1, 2, 3, 1 and so on. Each draw
        // decodes one PNG.
        sequenceFrame = sequenceFrame < endFrame ? sequenceFrame + 1 : startFrame;
        loadFrame(sequenceFrame);
    }

    @Override
    public void release() {
        // frameTexture is set to null so that a second release skips it.
        if (frameTexture != null) {
            frameTexture.release();
            frameTexture = null;
        }
        super.release();
    }
}
