/*
 * GLSurfaceView renderer that takes each new SurfaceTexture image, runs it through a swappable
 * shader effect and an optional watermark into an offscreen output stage, and then sends the
 * result down one of four readback paths chosen by config.outputType. onSurfaceCreated rebuilds
 * every GL object for a new context, onSurfaceChanged sizes and builds the pipeline, and
 * onDrawFrame applies any pending rebuild or effect change before drawing. Each drawn frame is
 * also copied into the encoder window surface in eglState whenever that surface is ready. Two
 * VideoFrame buffers alternate: frameA is filled, offered to the secondary recorder, and then
 * swapped with frameB.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.media.Image;
import android.opengl.EGL14;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.GLSurfaceView;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.view.Surface;

import com.alvomex.GarudaApplication;
import com.alvomex.R;
import com.alvomex.opengl.GlWrapper;
import com.alvomex.utils.UnsafeDirectByteBuffer;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public final class VideoRenderer implements GLSurfaceView.Renderer {

    // outputType selects how frames are read back: 0 bitmap stage, 1 and 2 stream pages, 3 image reader.
    public final RendererSettings config;

    /**
     * Every shader pass made by switchProcessor gets bufferAllocator (kind 0), and the watermark
     * stage gets bufferFreer (kind 1).
     */
    public final BufferHandler bufferAllocator;
    public final BufferHandler bufferFreer;

    public SurfaceTextureRenderer surfaceState;
    public FrameAvailableListener surfaceCallback;
    public FrameListener textureListener;
    public Framebuffer framebufferStage;
    public ByteBufferProcessor outputStage;
    public DisplayTarget bitmapStage;
    public PixelBufferPair pixelBuffers;
    /**
     * Holds one timestamp per pixel pack buffer for outputType 2, so a frame that is read back
     * later still carries its own capture time.
     */
    public long[] frameTimestamps;
    public EglHelper eglContext;
    public ImageCapture recorderSurface;

    /**
     * Encoder target: its Surface, EGL surface and size. It starts with no surface and
     * EGL_NO_SURFACE, so drawToEncoder does nothing until a surface is set.
     */
    public final OutputSurface eglState;

    // The current size of the display into which GL draws.
    public CameraSize surfaceSize;
    /**
     * updateMatrix divides the video aspect ratio by this one.
     */
    public CameraSize viewportSize = CameraSize.DEFAULT;

    // Current video size, regardless of state
    public CameraSize videoSize = CameraSize.EMPTY;

    /**
     * The letterboxed region of the encoder surface. updateViewport computes it and drawToEncoder
     * uses it.
     */
    public final Rect viewport = new Rect();
    /**
     * The current draw and its readback write into frameA, and the end of onDrawFrame swaps the
     * two buffers.
     */
    public VideoFrame frameA = new VideoFrame(1);
    public VideoFrame frameB = new VideoFrame(1);

    // Hardcoded factory for renderering when video specific impl is not available
    public final EffectSpec defaultFactory = EffectsCatalog.NO_EFFECT;
    // The video editing factory that was used by the state.  Used to detect when a new one
    // gets installed.
    public EffectSpec activeFactory = defaultFactory;

    // The video editing factory that we will use for next rendering pass.
    public EffectSpec pendingFactory = defaultFactory;

    public ShaderPass activeProcessor = null;
    public GlFilterWrapper watermarkStage = null;
    public SizedLayoutParams textureRenderer = null;

    /**
     * When true, the watermark stage is drawn over every output frame.
     */
    public boolean hasPendingResize = true;
    /**
     * Both flip flags are passed to the surface shader's transform by updateMatrix.
     */
    public boolean flipX = false;
    public boolean flipY = false;
    /**
     * Set by onSurfaceCreated, so the next onSurfaceChanged builds the pipeline without releasing
     * the objects of the lost context first.
     */
    public boolean firstSurface = true;
    public int frameCount;
    /**
     * rebuildPending makes the next frame recreate every size-dependent object. pendingUpdate
     * makes it redo only the matrix.
     */
    public boolean rebuildPending = false;
    public boolean pendingUpdate = false;

    public VideoRenderer(RendererSettings config) {
        System.nanoTime();
        this.config = config;
        // The encoder target begins with no surface and a zero size, bound to the shared EglHelper
        // until onSurfaceCreated captures the real context.
        OutputSurface state = new OutputSurface();
        state.surface = null;
        state.width = 0;
        state.height = 0;
        state.egl = EglHelper.INSTANCE;
        state.eglSurface = EGL14.EGL_NO_SURFACE;
        eglState = state;
        bufferAllocator = new BufferHandler(0);
        bufferFreer = new BufferHandler(1);
    }

    /**
     * Draws the texture letterboxed into the encoder window surface and then makes the renderer's
     * own context current again. It does nothing unless the surface is valid, has a real EGL
     * surface, is ready and has a positive size. An AssertionError is thrown if the texture
     * renderer does not allow external textures or does not support this texture's class.
     */
    public final void drawToEncoder(GlTexture texture) {
        OutputSurface state = this.eglState;
        Surface surface = state.surface;
        if (surface != null && surface.isValid()) {
            EGLSurface eglSurface = state.eglSurface;
            if (eglSurface != null && eglSurface != EGL14.EGL_NO_SURFACE && state.isReady() && state.width > 0 && state.height > 0) {
                // Binds the default framebuffer so the draw goes to the window surface and not to
                // the offscreen stage.
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                EglHelper egl = state.egl;
                EGLSurface target = state.eglSurface;
                if (!EGL14.eglMakeCurrent(egl.eglDisplay, target, target, egl.eglContext)) {
                    EglHelper.checkEglError("eglMakeCurrent()");
                }
                GLES20.glViewport(viewport.left, viewport.top, viewport.width(), viewport.height());
                GLES20.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_STENCIL_BUFFER_BIT);
                SizedLayoutParams renderer = this.textureRenderer;
                if (!renderer.externalAllowed) {
                    throw new AssertionError("External texture is not allowed in context");
                }
                if (!renderer.supports(texture)) {
                    throw new AssertionError(String.valueOf(texture.getClass()) + " texture is not supported");
                }
                renderer.texture = texture;
                this.textureRenderer.draw();
                EglHelper egl1 = state.egl;
                EGLSurface target1 = state.eglSurface;
                if (!EGL14.eglSwapBuffers(egl1.eglDisplay, target1)) {
                    EglHelper.checkEglError("eglSwapBuffers");
                }
                // Without this, later GL calls in onDrawFrame would still target the encoder
                // surface.
                eglContext.makeCurrent();
            }
        }
    }

    /**
     * Allocates every object that depends on videoSize: the bitmap stage, the output stage, the
     * offscreen framebuffer, both frame byte buffers and, for outputType 2, the pixel buffer pair
     * and their timestamps. It then recreates the active effect at the new size. When rebuilding,
     * releaseResources must run first.
     */
    public final void setupPipeline() {
        // On the bitmap path, a surface smaller than the video is only logged, and the build goes
        // on.
        if (config.outputType == 0 && (surfaceSize.width < videoSize.width || surfaceSize.height < videoSize.height)) {
            Logger.logException(new RuntimeException("Surface size " + surfaceSize + " is smaller than video size " + videoSize + ", frame cnt = " + frameCount));
        }

        bitmapStage = new DisplayTarget(videoSize.width, videoSize.height, config.format == 0);
        // outputType 1 uses a MultiHolder. Type 2 and any other value use a one-page StreamPage.
        if (config.outputType == 2) {
            outputStage = new StreamPage(videoSize.width, videoSize.height, 1, config.format == 0);
        } else if (config.outputType == 1) {
            outputStage = new MultiHolder(videoSize.width, videoSize.height, config.format == 0);
        } else {
            outputStage = new StreamPage(videoSize.width, videoSize.height, 1, config.format == 0);
        }
        framebufferStage = new Framebuffer();

        // Row bytes are 2 per pixel when format is 0 and 4 otherwise, rounded up to a
        // multiple of 4; the total is rounded up to a multiple of 64. Since + binds tighter than
        // &, 63 is added before masking. Example: width 3, height 5, format 0 gives 6, so 8
        // bytes per row, 40 in all, rounded to 64.
        int frameSize = ((videoSize.width * (config.format == 0 ? 2 : 4) + 3) & ~3) * videoSize.height + 63 & ~63;
        frameA.data = UnsafeDirectByteBuffer.allocate(frameSize).order(ByteOrder.nativeOrder());
        frameB.data = UnsafeDirectByteBuffer.allocate(frameSize).order(ByteOrder.nativeOrder());


        if (config.outputType == 2) {
            pixelBuffers = new PixelBufferPair(videoSize.width, videoSize.height, config.format == 0);
            frameTimestamps = new long[2];
        }

        ArgChecks.checkGlError("init");

        // Makes sure switchProcessor always gets a factory. It must run after framebufferStage
        // exists, because switchProcessor binds it.
        if (activeFactory == null) {
            activeFactory = defaultFactory;
        }
        switchProcessor(activeFactory);


        ArgChecks.checkGlError("init");
    }


    /**
     * Only for outputType 3: it replaces the ImageCapture with one at the video size and releases
     * the old one first. The format is 4 when config.format is 0 and 1 otherwise. It reads
     * eglContext, so that field must already be captured.
     */
    public final void updateRecorder() {
        if (config.outputType == 3) {
            int format = config.format == 0 ? 4 : 1;
            if (recorderSurface != null) {
                recorderSurface.release();
            }

            recorderSurface = new ImageCapture(eglContext, videoSize.width, videoSize.height, format);
        }
    }


    /**
     * glFinish waits for queued GL work before any object is deleted. Each field is nulled after
     * release, so a second call skips it.
     */
    public final void releaseResources() {
        GLES20.glFinish();


        if (framebufferStage != null) {
            framebufferStage.release();
            framebufferStage = null;
        }

        if (outputStage != null) {
            outputStage.clear();
            outputStage = null;
        }

        if (activeProcessor != null) {
            activeProcessor.release();
            activeProcessor = null;
        }

        // The pack buffer binding is cleared before both buffers are deleted.
        if (pixelBuffers != null) {
            GLES20.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, 0);
            GLES20.glDeleteBuffers(2, pixelBuffers.ids, 0);
            pixelBuffers = null;
        }
        frameA.data = null;
        frameB.data = null;

        ArgChecks.checkGlError("release");
    }

    /**
     * Builds the effect's shader pass at the current video size. If that fails, it logs the
     * failure and falls back to the default effect, and it throws only when the default also
     * fails. activeFactory records the effect really in use, so after a fallback onDrawFrame still
     * sees pendingFactory differ and tries the switch again on each frame.
     */
    public final void switchProcessor(EffectSpec effect) {
        ShaderPass newProcessor = effect.createEffect(videoSize);
        String name = effect.effectId;

        if (newProcessor == null) {
            ArgChecks.logGlError("switch to " + name);
            RuntimeException exception = new RuntimeException("Failed to create '" + name + "'");
            Logger.logException(exception);


            newProcessor = defaultFactory.createEffect(videoSize);
            if (newProcessor == null) {
                throw new RuntimeException("Failed to create '" + defaultFactory.effectId + "'", exception);
            }
            activeFactory = defaultFactory;
        } else {
            activeFactory = effect;
        }

        newProcessor.bufferHandler = bufferAllocator;

        // The texture attachment is changed while the offscreen framebuffer is bound, and
        // afterwards framebuffer 0 is bound again.
        framebufferStage.bind();

        // Detach texture from old processor
        if (activeProcessor instanceof BaseLayoutParams) {
            Framebuffer stage = framebufferStage;
            if (stage.attachedTexture != null) {
                GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, 0, 0);
                stage.attachedTexture = null;
            }
        }

        if (newProcessor instanceof BaseLayoutParams) {
            framebufferStage.attachTexture(newProcessor.getTexture());
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);


        // The old pass is released only after the new one is attached, so an exception above
        // leaves the old pass active.
        if (activeProcessor != null) {
            activeProcessor.release();
        }
        activeProcessor = newProcessor;
    }

    /**
     * Fits the video rectangle, centered and with its aspect ratio kept, inside the encoder
     * surface, and rounds outward to whole pixels.
     */
    public final void updateViewport() {
        OutputSurface state = eglState;
        Rect srcRect = new Rect(0, 0, state.width, state.height);
        Surface surface = state.surface;
        if (surface != null && surface.isValid() && srcRect.width() != 0) {
            srcRect.height();
        }
        Rect dstRect = new Rect(0, 0, videoSize.width, videoSize.height);

        RectF srcRect0 = new RectF(srcRect);
        RectF dstRect0 = new RectF(dstRect);

        Matrix m = new Matrix();
        // Example: a 1920x1080 video in a 1080x1920 surface scales by 0.5625 to 1080x607.5,
        // centered 656.25 from the top, so roundOut gives left 0, top 656, right 1080, bottom
        // 1264.
        m.setRectToRect(dstRect0, srcRect0, Matrix.ScaleToFit.CENTER);
        RectF result = new RectF();
        m.mapRect(result, dstRect0);
        result.roundOut(viewport);
    }

    /**
     * Passes the ratio of the video and viewport aspect ratios to the shader along with the flips.
     * For example, ratios of 1.78 and 1.33 give about 1.33. It does nothing before
     * onSurfaceCreated creates surfaceState.
     */
    public final void updateMatrix() {
        if (surfaceState == null) {
            return;
        }

        float override = videoSize.aspectRatio() / viewportSize.aspectRatio();


        surfaceState.shaderProgram.setTransform(2, override, flipX, flipY);
    }

    @Override
    public final void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_STENCIL_BUFFER_BIT);

        // A rebuild recreates the recorder, the size-dependent objects, the matrix and the
        // viewport, in that order. Because it also covers a matrix update, both flags are cleared.
        // A rebuild while recording is only logged, not blocked.
        if (rebuildPending) {
            if (RecordingManager.isBusy()) {
                Logger.logException(new IllegalStateException("changing video resolution while recording is not allowed!"));
            }
            updateRecorder();
            releaseResources();
            setupPipeline();
            updateMatrix();
            updateViewport();
            rebuildPending = false;
            pendingUpdate = false;
        }

        if (pendingUpdate) {
            updateMatrix();

            pendingUpdate = false;
        }

        // Effect changes requested through pendingFactory take effect here, on the GL thread.
        EffectSpec effect = pendingFactory;
        if (effect != activeFactory) {
            switchProcessor(effect);
        }

        // Skip the frame unless the surface texture signalled a new image.
        SurfaceTextureRenderer renderer = surfaceState;
        // frameAvailable is read and cleared under frameLock, so each signalled image is drawn
        // once. A call with no new image returns before any further GL work.
        synchronized (renderer.frameLock) {
            if (!renderer.frameAvailable) {
                return;
            }
            renderer.frameAvailable = false;
        }

        // A failure of updateTexImage is only logged, and the frame is still drawn.
        try {
            renderer.surfaceTexture.updateTexImage();
        } catch (Exception e) {
            Logger.logException(e);
        }

        long timestamp = surfaceState.surfaceTexture.getTimestamp();
        // At the tenth frame the texture timestamp is compared with System.nanoTime and
        // elapsedRealtimeNanos, and the closer clock sets clockSource: 0 for nanoTime, 1 for
        // elapsed realtime. onSurfaceChanged resets frameCount, so the check runs again after
        // every size change.
        if (frameCount == 10) {
            long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
            NanoClock.clockSource = Math.abs(timestamp - System.nanoTime()) < Math.abs(timestamp - elapsedRealtimeNanos) ? 0 : 1;
        }
        ((Buffer) frameA.data).rewind();

        ByteBufferProcessor sink = outputStage;
        framebufferStage.bind();

        // First pass: draws the external texture through the surface shader into the whole
        // offscreen framebuffer.
        GLES20.glViewport(0, 0, framebufferStage.getWidth(), framebufferStage.getHeight());

        ShaderProgram shader = surfaceState.shaderProgram;
        SurfaceTexture surfaceTexture = surfaceState.surfaceTexture;
        FloatBuffer vertices = shader.vertexBuffer;
        float[] textureMatrix = shader.stMatrix;
        surfaceTexture.getTransformMatrix(textureMatrix);
        GLES20.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);

        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);


        GLES20.glUseProgram(shader.handle);


        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, shader.textureId);

        ((Buffer) vertices).position(0);
        // Each vertex is 5 floats (20 bytes), interleaved. The buffer position sets where each
        // attribute starts: 0 for the three position floats, 3 for the two texture coordinates.
        // 5126 is GL_FLOAT.
        GLES20.glVertexAttribPointer(shader.positionLocation, 3, 5126, false, 20, shader.vertexBuffer);

        GLES20.glEnableVertexAttribArray(shader.positionLocation);
        ((Buffer) vertices).position(3);
        GLES20.glVertexAttribPointer(shader.textureCoordLocation, 2, 5126, false, 20, shader.vertexBuffer);

        GLES20.glEnableVertexAttribArray(shader.textureCoordLocation);
        GLES20.glUniformMatrix4fv(shader.mvpMatrixLocation, 1, false, shader.mvpMatrix, 0);

        GLES20.glUniformMatrix4fv(shader.stMatrixLocation, 1, false, textureMatrix, 0);
        // 5 is GL_TRIANGLE_STRIP, so the four vertices make one quad.
        GLES20.glDrawArrays(5, 0, 4);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);



        // Second pass: the active effect draws into the output stage.
        sink.start();

        GLES30.glViewport(0, 0, sink.capacity(), sink.remaining());
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT | GLES30.GL_DEPTH_BUFFER_BIT | GLES30.GL_STENCIL_BUFFER_BIT);

        // Alpha writes are masked while the effect draws, so the effect cannot change alpha. The
        // mask is lifted before the watermark draws.
        GLES30.glColorMask(true, true, true, false);

        activeProcessor.draw();


        GLES30.glColorMask(true, true, true, true);

        if (hasPendingResize) {
            watermarkStage.draw();
        }

        GlTexture texture = outputStage.getTexture();

        int outputType = config.outputType;
        // outputType 2 reads back through two pixel pack buffers in turn: the buffer at index is
        // first mapped and copied into frameA, and then readPixels refills it with this frame.
        if (outputType == 2) {
            drawToEncoder(texture);

            outputStage.stop();
            outputStage.start();

            // Read back the previous frame through a pair of pixel pack buffers.
            long[] timestamps = this.frameTimestamps;
            PixelBufferPair pool = this.pixelBuffers;
            int index = pool.index;
            long previousTimestamp = timestamps[index];
            timestamps[index] = timestamp;

            GLES20.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, pool.ids[index]);
            // Frames 0 and 1 only fill the two buffers. At frameCount 2 the index is 0 again, so
            // the mapped buffer holds what frame 0 stored, and frameA gets frame 0's timestamp.
            // Access flag 1 maps the buffer for reading.
            if (frameCount > 1) {
                ByteBuffer buffer = (ByteBuffer) GLES30.glMapBufferRange(GLES30.GL_PIXEL_PACK_BUFFER, 0, this.pixelBuffers.bufferSize, 1);
                if (buffer != null) {
                    GlWrapper.copyDirectBuffer(buffer, (ByteBuffer) frameA.data);
                    frameA.timestamp = previousTimestamp;
                    GLES30.glUnmapBuffer(GLES30.GL_PIXEL_PACK_BUFFER);
                }
            }
            this.pixelBuffers.readPixels();

            PixelBufferPair pool1 = this.pixelBuffers;
            // The index alternates 0, 1, 0, and so on.
            pool1.index = (pool1.index + 1) % 2;
            GLES20.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, 0);

        } else if (outputType == 3) {
            // outputType 3 copies the newest ImageReader image into frameA. When no image is
            // ready, frameA keeps its old bytes.
            ImageCapture surface = recorderSurface;
            VideoFrame buffer0 = frameA;
            Image image = surface.imageReader.acquireLatestImage();

            // The image is closed in finally, so its reader buffer is returned even if copying
            // throws.
            if (image != null) {
                try {
                    buffer0.timestamp = image.getTimestamp();

                    Image.Plane[] planes = image.getPlanes();

                    GlWrapper.copyImageReaderBuffer(planes[0].getBuffer(), (ByteBuffer) buffer0.data, image.getWidth(), image.getHeight(), planes[0].getPixelStride(), planes[0].getRowStride());
                } finally {
                    image.close();
                }
            }

            ImageCapture surface1 = recorderSurface;
            EglHelper egl = surface1.egl;
            EGLSurface target = surface1.surface;
            // Draws the output texture into the reader's EGL surface at the full video size,
            // presents it with this frame's timestamp, then restores the renderer's context.
            if (!EGL14.eglMakeCurrent(egl.eglDisplay, target, target, egl.eglContext)) {
                EglHelper.checkEglError("eglMakeCurrent()");
            }
            GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);
            GLES30.glViewport(0, 0, videoSize.width, videoSize.height);

            GLES30.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);

            GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT | GLES30.GL_DEPTH_BUFFER_BIT | GLES30.GL_STENCIL_BUFFER_BIT);
            SizedLayoutParams renderer1 = textureRenderer;
            if (!renderer1.externalAllowed) {
                throw new AssertionError("External texture is not allowed in context");
            }
            if (!renderer1.supports(texture)) {
                throw new AssertionError(String.valueOf(texture.getClass()) + " texture is not supported");
            }
            renderer1.texture = texture;
            ShaderPass pass = textureRenderer;
            // Alpha is set to 1 for this draw only and set back to 0 afterwards.
            pass.alpha = 1.0F;
            pass.draw();
            ShaderPass pass1 = textureRenderer;
            pass1.alpha = 0.0F;
            ImageCapture surface2 = recorderSurface;
            surface2.egl.presentSurface(surface2.surface, timestamp);
            eglContext.makeCurrent();

            drawToEncoder(texture);
        } else if (outputType == 1) {
            frameB.timestamp = timestamp;
            drawToEncoder(texture);
            outputStage.stop();
            outputStage.start();
            outputStage.write((ByteBuffer) frameA.data);

        } else {
            // Bitmap path, for type 0 and any other value: draws the texture into the bitmap stage
            // at its own size, then writes its pixels into frameA.
            frameA.timestamp = timestamp;
            bitmapStage.start();
            DisplayTarget direct = bitmapStage;

            GLES30.glViewport(0, 0, direct.width, direct.height);
            GLES30.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
            GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT | GLES30.GL_DEPTH_BUFFER_BIT | GLES30.GL_STENCIL_BUFFER_BIT);
            SizedLayoutParams renderer1 = textureRenderer;
            if (!renderer1.externalAllowed) {
                throw new AssertionError("External texture is not allowed in context");
            }
            if (!renderer1.supports(texture)) {
                throw new AssertionError(String.valueOf(texture.getClass()) + " texture is not supported");
            }
            renderer1.texture = texture;
            textureRenderer.draw();
            drawToEncoder(texture);
            bitmapStage.write((ByteBuffer) frameA.data);
        }

        // frameCount drives both the clock check and the warm-up of the pixel buffers.
        frameCount += 1;
        ArgChecks.logGlError("onDrawFrame end");
        ((Buffer) frameA.data).rewind();


        // The secondary writer receives frameA only when running and idle, and either not paused
        // or forced; otherwise it misses this frame. The swap below lets the next frame
        // fill the other buffer while the writer reads this one.
        VideoWriterThread secondary = RecordingManager.secondaryRecorder;


        if (secondary != null) {
            VideoFrame frame = frameA;

            ReentrantLock lock = secondary.lock;
            lock.lock();

            try {
                if (secondary.running && (!secondary.paused || secondary.forceWrite) && secondary.idle) {
                    secondary.frame = frame;
                    secondary.idle = false;
                    secondary.frameCondition.signal();
                }
            } finally {
                lock.unlock();
            }
        }


        VideoFrame tmp = frameB;
        frameB = frameA;
        frameA = tmp;
    }

    /**
     * A new size or a pending rebuild recreates the pipeline; the first surface always
     * builds it. Resetting frameCount restarts the clock check and the pixel buffer warm-up.
     */
    @Override
    public final void onSurfaceChanged(GL10 gl, int width, int height) {
        // updateRecorder and drawToEncoder later use the captured context to make it current
        // again.
        eglContext = EglHelper.captureCurrent();
        frameCount = 0;

        CameraSize size = new CameraSize(width, height);

        boolean sameSize = size.equals(surfaceSize);
        surfaceSize = size;

        if (firstSurface) {
            setupPipeline();
        } else if (!sameSize || rebuildPending) {
            releaseResources();
            setupPipeline();
        }

        // The image reader is recreated only when its size no longer matches the video.
        if (recorderSurface != null && (recorderSurface.imageReader.getWidth() != videoSize.width || recorderSurface.imageReader.getHeight() != videoSize.height)) {
            updateRecorder();
        }
        updateMatrix();
        updateViewport();
        pendingUpdate = false;
        rebuildPending = false;
        firstSurface = false;

        // Gives the callback the current SurfaceTexture after every size change, as
        // onSurfaceCreated does for a new one.
        if (surfaceCallback != null) {
            surfaceCallback.onFrameAvailable(surfaceState.surfaceTexture);
        }
    }

    @Override
    public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Names the GL thread and sets its priority before any GL work.
        Thread.currentThread().setName("pu1");
        ProtoEnums.setThreadPriority(7);

        ProtoEnums.prepareThread();

        // onSurfaceCreated means a new EGL context, so objects tied to the old one are only
        // dropped here and are not deleted through GL.
        firstSurface = true;

        // The old SurfaceTexture is released, and its handler thread quits once pending messages
        // are handled.
        if (surfaceState != null) {
            surfaceState.shaderProgram = null;

            SurfaceTexture surfaceTexture = surfaceState.surfaceTexture;
            if (surfaceTexture != null) {
                surfaceTexture.release();
                surfaceState.surfaceTexture = null;
            }

            HandlerThread handlerThread = surfaceState.handlerThread;
            if (handlerThread != null) {
                handlerThread.quitSafely();
            }
            surfaceState = null;
        }
        activeProcessor = null;
        watermarkStage = null;
        textureRenderer = null;
        pixelBuffers = null;
        frameA.data = null;
        frameB.data = null;

        GLES30.glDisable(GLES30.GL_DEPTH_TEST);

        GLES30.glDisable(GLES30.GL_STENCIL_TEST);
        GLES30.glDisable(GLES30.GL_BLEND);
        GLES30.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
        // A new SurfaceTextureRenderer gets the texture listener, and then the callback receives
        // its SurfaceTexture.
        surfaceState = new SurfaceTextureRenderer();
        surfaceState.frameListener = textureListener;
        if (surfaceCallback != null) {
            surfaceCallback.onFrameAvailable(surfaceState.surfaceTexture);
        }
        // Only the watermark bitmap's width and height are kept. The bitmap is recycled right
        // after.
        WatermarkSpec watermark = new WatermarkSpec();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inJustDecodeBounds = true;

        Bitmap bitmap = BitmapFactory.decodeResource(GarudaApplication.getAppContext().getResources(), R.drawable.app_watermark);

        watermark.width = bitmap.getWidth();
        watermark.height = bitmap.getHeight();

        bitmap.recycle();

        watermarkStage = new GlFilterWrapper(watermark, 0);
        watermarkStage.bufferHandler = bufferFreer;


        // The texture renderer copies the output texture in drawToEncoder and in the readback
        // paths. It uses the simple shaders with externalTexture set.
        EffectSettings fx = new EffectSettings();
        fx.effectClass = SizedLayoutParams.class;
        fx.vertexShaderRes = R.raw.vs_simple;
        fx.fragmentShaderRes = R.raw.fs_simple;
        fx.externalTexture = true;
        SizedLayoutParams fx0 = new SizedLayoutParams(fx);

        textureRenderer = fx0;
        fx0.bufferHandler = new BufferHandler(0);

        // The new context replaces the encoder target's EGL helper, and an existing window surface
        // is destroyed and created again under it.
        EglHelper ctx = EglHelper.captureCurrent();
        eglContext = ctx;
        OutputSurface state = eglState;

        if (state.isReady()) {
            ctx.eglContext.equals(state.egl.eglContext);
        }

        state.egl = ctx;

        // Recreate the window surface on the new context.
        if (state.isReady()) {
            Surface surface = state.surface;
            if (surface != null && surface.isValid()) {
                EGLSurface eglSurface = state.eglSurface;
                if (eglSurface != null && eglSurface != EGL14.EGL_NO_SURFACE) {
                    if (!EGL14.eglDestroySurface(state.egl.eglDisplay, eglSurface)) {
                        EglHelper.checkEglError("eglDestroySurface");
                    }
                    state.eglSurface = EGL14.EGL_NO_SURFACE;
                }
                state.eglSurface = state.egl.createWindowSurface(state.surface);
            }
        }
        // This needs the eglContext captured just above.
        updateRecorder();
    }

}
