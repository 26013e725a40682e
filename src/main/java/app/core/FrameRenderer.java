/*
 * Times several ways of reading rendered frames back from the GPU and records the results in an
 * AutoConfigStats. onSurfaceCreated reads the config's channel sizes and GPU name, then builds an
 * ImageReader with an EGL window surface on it. onSurfaceChanged rebuilds the scene, targets and
 * pixel buffers and resets the stage machine. onDrawFrame walks stages 0 to 7, one frame per call:
 * a display warm-up, then timed readbacks through paired pixel buffers, glReadPixels and the
 * ImageReader. Each readback is sampled through advanceTiming and stored in the stats tables.
 * Stage 7 reports the results and posts to the splash handler.
 */
package app.core;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.Image;
import android.media.ImageReader;
import android.opengl.EGL14;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;

import androidx.core.content.res.ResourcesCompat;

import com.alvomex.GarudaApplication;
import com.alvomex.R;
import com.alvomex.opengl.GlWrapper;
import com.alvomex.ui.SplashActivity;
import com.alvomex.utils.UnsafeDirectByteBuffer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

public final class FrameRenderer implements GLSurfaceView.Renderer {
    /**
     * Stage 3 and the pixel buffer pair need this. When the reported GLES version is 2 or lower,
     * stage 3 is skipped.
     */
    public final boolean supportsPbo;
    public final AutoConfigStats stats;
    public GlFilterWrapper scene;
    public DisplayTarget overlay;

    public MultiHolder offscreenTarget;
    public PixelBufferPair pixelBuffers;
    public ImageReader imageReader;

    public Rect readRect;
    public Rect viewRect;
    public Rect targetRect;

    public int width;
    public int height;
    public boolean wideColor;
    public boolean initialized;
    public EglHelper eglCore;

    public int colIndex;
    public int rowIndex;
    public Handler handler;
    public SplashActivity splashActivity;

    public ByteBuffer readBuffer;
    /**
     * These hold sums in nanoseconds while a stage samples. advanceTiming divides them in place
     * into millisecond averages, so once a stage ends they hold milliseconds.
     */
    public long totalNanos;
    public long accumulatedNanos;
    public long lastCopyNanos;
    public final VideoFrame frameData;

    public EGLSurface eglSurface;

    public boolean glInitialized;

    /**
     * This is the current benchmark step in onDrawFrame. onSurfaceChanged resets it to 0, and
     * values above 7 fall through to the default branch, which only counts frames.
     */
    public int stage;
    /**
     * Frames seen in the current stage. Both onDrawFrame and advanceTiming increment it, and every
     * stage change resets it to 0.
     */
    public int frameCount;


    public FrameRenderer() {
        System.nanoTime();
        stage = 0;
        frameCount = 0;
        width = 0;
        height = 0;
        readBuffer = null;
        frameData = new VideoFrame(1);
        pixelBuffers = null;
        eglSurface = EGL14.EGL_NO_SURFACE;
        glInitialized = false;

        supportsPbo = ArgChecks.getGlesVersion() > 2;

        // Probes the default display with a 5/6/5 RGB chooser. The display is terminated in
        // finally even if chooseConfig throws.
        int[] configSpec = EglSpecs.configAttributes;
        RgbConfigChooser chooser = new RgbConfigChooser();
        chooser.value = new int[1];
        chooser.configSpec = configSpec;
        chooser.redSize = 5;
        chooser.greenSize = 6;
        chooser.blueSize = 5;

        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        if (display == EGL10.EGL_NO_DISPLAY) {
            throw new RuntimeException("eglGetDisplay failed");
        }
        if (!egl.eglInitialize(display, null)) {
            throw new RuntimeException("eglInitialize failed.");
        }
        try {
            chooser.chooseConfig(egl, display);
        } finally {
            egl.eglTerminate(display);
        }
        stats = new AutoConfigStats();

        // Readback size is fixed at 1280x720. The 6553600-byte buffer is larger than the
        // 1280*720*4 = 3,686,400 bytes an RGBA read of that size writes.
        width = 1280;
        height = 720;
        readBuffer = UnsafeDirectByteBuffer.allocate(6553600);
        readBuffer = readBuffer.order(ByteOrder.nativeOrder());
        // frameData shares readBuffer, so the ImageReader copy in stage 6 and the reads in stages
        // 3 and 4 all land in the same memory.
        frameData.data = readBuffer;
    }

    // Adds timings after three warm-up frames; returns true while more samples are needed,
    // otherwise turns the sums into per-frame averages in milliseconds.
    public final boolean advanceTiming(long elapsedNs) {
        // frameCount++ yields the old value. Calls with old counts 0 to 3 add nothing, and summing
        // begins at old count 4, where measured is 1.
        int totalFrames = frameCount++;
        int measured = totalFrames - 3;
        if (measured > 0) {
            accumulatedNanos += elapsedNs;
            totalNanos += lastCopyNanos;
        }
        // Sampling stops after 10 samples or once summed time reaches 0.5 s. For example, ten
        // samples of 2,000,000 ns sum to 20,000,000, and dividing by 10 * 1,000,000 gives 2 ms.
        boolean finish = (measured >= 10 || accumulatedNanos >= 500000000L);
        if (!finish) {
            return true;
        }
        // Integer division truncates, so an average under 1 ms is stored as 0.
        accumulatedNanos /= measured * 1000000L;
        totalNanos /= measured * 1000000L;
        return false;
    }

    /**
     * Draws into whatever framebuffer is bound. Null bounds keep the current viewport, and a null
     * scene draws nothing.
     */
    public final void drawScene(Rect bounds) {
        if (scene == null) {
            return;
        }
        if (bounds != null) {
            GLES20.glViewport(bounds.left, bounds.top, bounds.width(), bounds.height());
        }
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glEnable(GLES20.GL_BLEND);
        // Color blends by source alpha, while the zero/one alpha factors leave the destination's
        // alpha unchanged.
        GLES20.glBlendFuncSeparate(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA, GLES20.GL_ZERO, GLES20.GL_ONE);
        scene.draw();
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    @Override
    public final void onDrawFrame(GL10 gl) {
        ByteBuffer buffer = readBuffer;
        AutoConfigStats profile = stats;
        // Each stage times one way of reading frames back; stage 7 reports the results.
        switch (stage) {
            // Stage 0 draws 31 frames to the display area as warm-up. overlay.start runs only on
            // the first of them.
            case 0:
                if (frameCount == 0) {
                    overlay.start();
                }
                drawScene(viewRect);
                frameCount++;
                if (frameCount > 30) {
                    frameCount = 0;
                    stage++;
                    break;
                }
                break;
            // Stages 1, 2 and 5 draw nothing and advance after one frame.
            case 1:
                stage++;
                frameCount = 0;
                break;
            case 2:
                stage++;
                frameCount = 0;
                break;
            case 3:
                if (!supportsPbo) {
                    stage++;
                    frameCount = 0;
                    break;
                } else {
                    Rect viewportRect = targetRect;
                    MultiHolder target = offscreenTarget;
                    long copyTime = 0;
                    // Starts the pixel buffer test with clean sums; its results go to row 1,
                    // column 2.
                    if (frameCount == 0) {
                        rowIndex = 1;
                        colIndex = 2;
                        accumulatedNanos = 0;
                        totalNanos = 0;
                        lastCopyNanos = 0;
                    }
                    target.start();
                    drawScene(viewportRect);
                    // Each frame reads into the current buffer of the pair, then flips the index,
                    // so the buffer mapped next is the one filled on the previous frame.
                    GLES30.glBindBuffer(35051, pixelBuffers.ids[pixelBuffers.index]);
                    pixelBuffers.readPixels();
                    pixelBuffers.index = (pixelBuffers.index + 1) % 2;
                    GLES30.glBindBuffer(35051, pixelBuffers.ids[pixelBuffers.index]);
                    // Mapping starts once frameCount exceeds 1, and before that copyTime stays 0.
                    // lastCopyNanos covers only the copy, while copyTime spans map, copy and
                    // unmap.
                    if (frameCount > 1) {
                        buffer.rewind();
                        long start = SystemClock.elapsedRealtimeNanos();
                        ByteBuffer mapped = (ByteBuffer) GLES30.glMapBufferRange(35051, 0, pixelBuffers.bufferSize, 1);
                        long afterMap = SystemClock.elapsedRealtimeNanos();
                        if (mapped != null) {
                            GlWrapper.copyDirectBuffer(mapped, buffer);
                        }
                        long afterCopy = SystemClock.elapsedRealtimeNanos();
                        GLES30.glUnmapBuffer(35051);
                        long complete = SystemClock.elapsedRealtimeNanos();
                        lastCopyNanos = afterCopy - afterMap;
                        copyTime = complete - start;
                    }
                    GLES30.glBindBuffer(35051, 0);
                    target.stop();
                    GLES20.glBindFramebuffer(36160, 0);
                    // The stage repeats while more samples are wanted. The read and copy averages
                    // are then stored side by side at [1][2].
                    if (advanceTiming(copyTime)) {
                        break;
                    } else {
                        profile.readTimings[rowIndex][colIndex] = accumulatedNanos;
                        profile.copyTimings[rowIndex][colIndex] = totalNanos;
                        stage++;
                        frameCount = 0;
                        break;
                    }
                }
            case 4: {
                // Measures a synchronous glReadPixels of readRect into readBuffer. Only the read
                // call falls inside the measured span.
                if (frameCount == 0) {
                    rowIndex = 1;
                    colIndex = 1;
                    accumulatedNanos = 0;
                    totalNanos = 0;
                    lastCopyNanos = 0;
                    offscreenTarget.start();
                }
                drawScene(targetRect);
                offscreenTarget.stop();
                Rect readBounds = readRect;
                buffer.rewind();
                long start = SystemClock.elapsedRealtimeNanos();
                GLES20.glReadPixels(readBounds.left, readBounds.top, readBounds.width(), readBounds.height(), GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, readBuffer);
                long elapsed = SystemClock.elapsedRealtimeNanos() - start;
                if (!advanceTiming(elapsed)) {
                    profile.readTimings[rowIndex][colIndex] = accumulatedNanos;
                    stage++;
                    frameCount = 0;
                    break;
                } else {
                    break;
                }
            }
            case 5:
                stage++;
                frameCount = 0;
                break;
            case 6:
                if (frameCount == 0) {
                    rowIndex = 1;
                    colIndex = 3;
                    accumulatedNanos = 0;
                    totalNanos = 0;
                    lastCopyNanos = 0;
                }
                try {
                    long start = SystemClock.elapsedRealtimeNanos();
                    // acquireLatestImage skips older queued images and can return null. In that
                    // case only the acquire is timed and the draw below still runs.
                    Image image = imageReader.acquireLatestImage();
                    if (image != null) {
                        try {
                            VideoFrame fd = frameData;
                            fd.timestamp = image.getTimestamp();
                            Image.Plane[] planes = image.getPlanes();
                            GlWrapper.copyImageReaderBuffer(planes[0].getBuffer(), (ByteBuffer) fd.data, image.getWidth(), image.getHeight(), planes[0].getPixelStride(), planes[0].getRowStride());
                        } catch (Throwable error) {
                            try {
                                image.close();
                            } catch (Throwable suppressed) {
                                error.addSuppressed(suppressed);
                            }
                            throw error;
                        }
                    }
                    if (image != null) {
                        image.close();
                    }
                    long elapsed = SystemClock.elapsedRealtimeNanos() - start;
                    EglHelper egl = eglCore;
                    EGLSurface surface = eglSurface;
                    // Renders into the window surface backed by imageReader, so a later acquire
                    // has an image to take. presentSurface is passed frameCount.
                    if (!EGL14.eglMakeCurrent(egl.eglDisplay, surface, surface, egl.eglContext)) {
                        EglHelper.checkEglError("eglMakeCurrent()");
                    }
                    GLES20.glBindFramebuffer(36160, 0);
                    Rect frameRect = targetRect;
                    drawScene(frameRect);
                    eglCore.presentSurface(eglSurface, frameCount);
                    if (!advanceTiming(elapsed)) {
                        profile.readTimings[rowIndex][colIndex] = accumulatedNanos;
                        stage++;
                        frameCount = 0;
                    }
                } catch (Throwable failure) {
                    Logger.report(failure);
                    stage++;
                    frameCount = 0;
                } finally {
                    // Whether or not the stage failed, eglCore.makeCurrent runs and framebuffer 0
                    // is rebound for the stages after it.
                    eglCore.makeCurrent();
                    GLES20.glBindFramebuffer(36160, 0);
                }
                break;
            case 7: {
                long[][] timings = profile.readTimings;
                StringBuilder builder = new StringBuilder();
                // Each row becomes a "name: { mode: ms, ... }" line. Column 2 also appends "/copy
                // ms" taken from copyTimings.
                for (int row = 0; row < timings.length; row++) {
                    builder.append(AutoConfigStats.formatName(row)).append(": { ");
                    for (int col = 0; col < timings[row].length; col++) {
                        builder.append(AutoConfigStats.readModeName(col)).append(": ").append(timings[row][col]);
                        if (col == 2) {
                            builder.append('/').append(profile.copyTimings[row][col]);
                        }
                        if (col < timings[row].length - 1) {
                            builder.append(", ");
                        }
                    }
                    builder.append(" },\n");
                }
                String results = profile.gpuName + ", \nresolution: { width: 1280, height: 720 }, \n" + builder + "}";
                AutoConfigResult status = profile.selectConfig();
                if (status.badPreconfig) {
                    Logger.report(new RuntimeException("Forced " + AutoConfigStats.formatName(1) + " format: " + results));
                }
                // Values here are millisecond averages, so this reports when the selected config's
                // read time averages over 40 ms.
                if (status.readTiming > 40L) {
                    Logger.report(new RuntimeException(MessageBuilder.concat("Slow config: ", results)));
                }
                if (splashActivity != null) {
                    handler.post(new ViewAction(16, this));
                }
                ArgChecks.logGlError("DONE");
                frameCount = 0;
                // stage becomes 8, so every later frame takes the default branch and only counts.
                stage++;
                break;
            }
            default:
                frameCount++;
                break;
        }
        ArgChecks.logGlError("onDrawFrame end");
    }

    @Override
    public final void onSurfaceChanged(GL10 gl, int newWidth, int newHeight) {
        // Resets the stage machine, so each surface change reruns the whole benchmark from stage
        // 0.
        eglCore = EglHelper.captureCurrent();
        stage = 0;
        frameCount = 0;
        GLES20.glBindFramebuffer(36160, 0);
        GLES20.glViewport(0, 0, newWidth, newHeight);
        GLES20.glClear(16384);
        ArgChecks.checkGlError("init");
        // onSurfaceCreated clears initialized, so objects are deleted here only when the previous
        // ones were built on the current context.
        if (initialized) {
            ShaderPass filter = scene;
            if (filter != null) {
                filter.release();
                scene = null;
            }
            if (overlay != null) {
                overlay = null;
            }
            if (offscreenTarget != null) {
                offscreenTarget.clear();
                offscreenTarget = null;
            }
            if (pixelBuffers != null) {
                GLES30.glBindBuffer(35051, 0);
                GLES20.glDeleteBuffers(2, pixelBuffers.ids, 0);
                pixelBuffers = null;
            }
            ArgChecks.checkGlError("release");
        }
        int rectLeft = (newWidth - width) / 2;
        int rectTop = (newHeight - height) / 2;
        new Rect(rectLeft, rectTop, rectLeft + width, rectTop + height);
        // readRect covers the 1280x720 offscreen target from its origin.
        readRect = new Rect(0, 0, width, height);
        overlay = new DisplayTarget(newWidth, newHeight, wideColor);
        offscreenTarget = new MultiHolder(width, height, false);
        if (supportsPbo) {
            pixelBuffers = new PixelBufferPair(width, height, false);
        }
        Resources resources = GarudaApplication.getAppContext().getResources();
        Drawable drawable = ResourcesCompat.getDrawable(resources, R.mipmap.app_logo_mipmap, null);
        Bitmap bitmap;
        if (drawable == null) {
            bitmap = null;
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        // The scene shows the app logo at its intrinsic size. Its texture is uploaded here only
        // when the wrapper does not allow an external texture.
        FilterSettings spec = new ImageFilterSpec();
        spec.width = bitmap.getWidth();
        spec.height = bitmap.getHeight();
        GlFilterWrapper scene = new GlFilterWrapper(spec);
        scene.texture = null;
        if (!scene.externalAllowed) {
            GlTexture texture = new GlTexture();
            texture.width = bitmap.getWidth();
            texture.height = bitmap.getHeight();
            texture.bind();
            GlTexture.setDefaultParameters();
            GLUtils.texImage2D(3553, 0, bitmap, 0);
            scene.texture = texture;
        }
        this.scene = scene;
        this.scene.vertexBuffer = new CameraUiBridge(19);
        bitmap.recycle();
        // viewRect centers the logo on the display target, and targetRect centers it on the
        // offscreen target.
        viewRect = centerRect(this.scene, overlay);
        targetRect = centerRect(this.scene, offscreenTarget);
        GLES20.glBindFramebuffer(36160, 0);
        initialized = true;
    }

    /**
     * Centers scene's size inside the box given by view.capacity() and view.remaining(). For
     * example, a 192x192 scene in a 1280x720 box gives left (1280-192)/2 = 544 and top (720-192)/2
     * = 264, so the rect is 544,264,736,456.
     */
    public static Rect centerRect(ShaderPass scene, ByteBufferProcessor view) {
        Rect inner = new Rect(0, 0, scene.getWidth(), scene.getHeight());
        Rect outer = new Rect(0, 0, view.capacity(), view.remaining());
        int left = (outer.width() - inner.width()) / 2;
        int top = (outer.height() - inner.height()) / 2;
        return new Rect(left, top, inner.width() + left, inner.height() + top);
    }

    @Override
    public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Runs when a GL context is created, before onSurfaceChanged, so eglCore and the readback
        // surface exist before the benchmark starts.
        eglCore = EglHelper.captureCurrent();
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay display = egl.eglGetCurrentDisplay();
        if (display == EGL10.EGL_NO_DISPLAY) {
            throw new RuntimeException("No current EGL context.");
        }
        int[] attributes = new int[1];
        // Queries the red, green and blue sizes of the chosen config. A failed query counts as 0,
        // which rules out the 5/6/5 match.
        int redSize = egl.eglGetConfigAttrib(display, config, 12324, attributes) ? attributes[0] : 0;
        attributes = new int[1];
        int greenSize = egl.eglGetConfigAttrib(display, config, 12323, attributes) ? attributes[0] : 0;
        attributes = new int[1];
        int blueSize = egl.eglGetConfigAttrib(display, config, 12322, attributes) ? attributes[0] : 0;
        boolean rgb565 = (redSize == 5 && greenSize == 6 && blueSize == 5);
        wideColor = rgb565;
        // fallbackFormat is 0 for a 5/6/5 config and 1 for anything else.
        stats.fallbackFormat = rgb565 ? 0 : 1;

        String renderer = GLES20.glGetString(7937);
        if (renderer == null) {
            renderer = "Unknown GPU";
        }
        stats.gpuName = renderer;

        // Thread name and priority are set once, even if the context is recreated later.
        if (!glInitialized) {
            Thread.currentThread().setName("");
            ProtoEnums.setThreadPriority(7);
            glInitialized = true;
        }
        // The reader's pixel format follows wideColor, and its size is the fixed readback size
        // with two images.
        int pixelFormat = wideColor ? 4 : 1;
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
        // API 29 and later also receive the usage value 515; older releases use the four-argument
        // form.
        if (Build.VERSION.SDK_INT >= 29) {
            imageReader = ImageReader.newInstance(width, height, pixelFormat, 2, 515);
        } else {
            imageReader = ImageReader.newInstance(width, height, pixelFormat, 2);
        }
        // Any earlier surface handle is dropped, so a new window surface is always made on the new
        // reader's surface.
        if (eglSurface != null && eglSurface != EGL14.EGL_NO_SURFACE) {
            eglSurface = EGL14.EGL_NO_SURFACE;
        }
        if (eglSurface == EGL14.EGL_NO_SURFACE) {
            eglSurface = eglCore.createWindowSurface(imageReader.getSurface());
        }
        initialized = false;
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glDisable(GLES20.GL_STENCIL_TEST);
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        ArgChecks.checkGlError("init");
    }
}
