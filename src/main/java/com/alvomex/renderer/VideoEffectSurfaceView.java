/*
 * Hosts a VideoRenderer on a GLSurfaceView, choosing the EGL context version and surface format
 * from RendererSettings read from shared preferences. Resolution and listener changes are posted
 * with queueEvent so they run on the GL thread, and the renderer draws only when a redraw is
 * requested. A separate SurfaceHolder can be attached through setDpySurface and receives the
 * shared surfaceHolderCallback. release detaches that holder, frees the recorder, SurfaceTexture
 * and handler thread, and drops the renderer's stage references.
 */
package com.alvomex.renderer;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.alvomex.R;

import app.core.AppPreferenceManager;
import app.core.ArgChecks;
import app.core.CameraSize;
import app.core.FrameAvailableListener;
import app.core.FrameListener;
import app.core.ImageCapture;
import app.core.ListenerTask;
import app.core.RendererSettings;
import app.core.ResolutionTask;
import app.core.SurfaceHolderCallback;
import app.core.SurfaceTextureRenderer;
import app.core.VideoRenderer;

public class VideoEffectSurfaceView extends GLSurfaceView {
    public static final int INITIAL_STATE = 0;

    @androidx.annotation.NonNull
    public final SurfaceHolderCallback surfaceHolderCallback = new SurfaceHolderCallback(this);
    public RendererSettings settings;
    public VideoRenderer renderer;
    public SurfaceHolder surfaceHolder;
    public FrameAvailableListener surfaceTextureListener;

    public VideoEffectSurfaceView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        if (isInEditMode())
            return;

        settings = RendererSettings.fromPreferences(AppPreferenceManager.getSharedPreferences(getContext()));

        int version = ArgChecks.getGlesVersion();
        // Without ES 2 only a toast is shown and the constructor returns early, so renderer stays
        // null and no renderer is set.
        if (version < 2) {
            Toast.makeText(getContext(), R.string.error_no_gles_2_0, Toast.LENGTH_LONG).show();
            return;
        }

        setEGLContextClientVersion(Math.min(version, 3));
        setPreserveEGLContextOnPause(true);

        // Colour mode 0 uses a 16-bit surface, anything else RGBA 8888
        if (settings.format == 0) {
            getHolder().setFormat(PixelFormat.RGB_565);
            setEGLConfigChooser(5, 6, 5, 0, 0, 0);
        } else {
            getHolder().setFormat(PixelFormat.RGBA_8888);
            setEGLConfigChooser(8, 8, 8, 8, 0, 0);
        }

        renderer = new VideoRenderer(settings);
        VideoRenderer Renderer = renderer;

        // FrameListener receives this view, giving the renderer's texture listener a path back to
        // the view.
        Renderer.textureListener = new FrameListener(this);

        setRenderer(renderer);
        // Frames are drawn only when a render is requested, not continuously.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public CameraSize getVideoResolutionPref() {
        SharedPreferences prefs = AppPreferenceManager.getSharedPreferences(getContext());
        String prefKey = getContext().getString(R.string.key_pref_video_size);
        String value = prefs.getString(prefKey, null);
        // With no stored value the default size is used; otherwise the stored string is parsed by
        // CameraSize.
        return value == null ? CameraSize.DEFAULT : new CameraSize(value);
    }


    private void setSurfaceSize(CameraSize cameraSize) {
        // Only surfaceSizeMode 0 sizes the surface to the video; any other mode keeps the laid-out
        // size.
        if (settings.surfaceSizeMode != 0) {
            return;
        }
        int width = cameraSize.width;
        int height = cameraSize.height;
        Rect rect = getHolder().getSurfaceFrame();
        // setFixedSize is skipped when the frame already matches, e.g. a 1280x720 frame for a
        // 1280x720 size.
        if (rect.width() != width || rect.height() != height) {
            getHolder().setFixedSize(width, height);
        }
    }


    public final void release() {
        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(surfaceHolderCallback);
            surfaceHolder = null;
        }

        VideoRenderer renderer = this.renderer;
        ImageCapture recorder = renderer.recorderSurface;
        if (recorder != null) {
            recorder.release();
        }
        // References are dropped so the renderer no longer holds stages, buffers, the recorder or
        // programs.
        renderer.framebufferStage = null;
        renderer.outputStage = null;
        renderer.pixelBuffers = null;
        renderer.recorderSurface = null;
        renderer.textureRenderer = null;
        renderer.activeProcessor = null;
        renderer.watermarkStage = null;
        renderer.bitmapStage = null;
        SurfaceTextureRenderer textureRenderer = renderer.surfaceState;
        if (textureRenderer != null) {
            textureRenderer.frameListener = null;
            // The SurfaceTexture is released before its handler thread quits; quitSafely still
            // runs messages already due.
            SurfaceTexture surfaceTexture = textureRenderer.surfaceTexture;
            if (surfaceTexture != null) {
                surfaceTexture.release();
                textureRenderer.surfaceTexture = null;
            }
            HandlerThread handlerThread = textureRenderer.handlerThread;
            if (handlerThread != null) {
                handlerThread.quitSafely();
            }
            renderer.surfaceState = null;
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void setDpySurface(SurfaceHolder holder) {
        SurfaceHolder surfaceHolder = this.surfaceHolder;
        SurfaceHolderCallback callback = this.surfaceHolderCallback;
        // Removes the callback from the previous holder before adding it to the new one, so the
        // old holder stops receiving it; passing null only detaches.
        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(callback);
        }

        this.surfaceHolder = holder;
        if (holder != null) {
            holder.addCallback(callback);
        }
    }

    public void setInputVideoResolution(CameraSize size) {
        // Flag 1 marks the input resolution; setOutputVideoResolution queues the same task type
        // with 0.
        queueEvent(new ResolutionTask(this, size, 1));
    }

    public void setOnSurfaceTextureCreatedListener(FrameAvailableListener listener) {
        surfaceTextureListener = listener;
        // The listener is kept on this side for surfaceDestroyed and also handed to the GL thread.
        queueEvent(new ListenerTask(1, this, listener));
    }

    public void setOutputVideoResolution(CameraSize size) {
        // The surface is resized on the calling thread before the renderer gets the new size on
        // the GL thread.
        setSurfaceSize(size);
        queueEvent(new ResolutionTask(this, size, 0));
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        FrameAvailableListener listenerRef = surfaceTextureListener;
        if (listenerRef != null) {
            // Listeners receive null before the base class handles the destruction, so they see
            // the surface loss first.
            listenerRef.onFrameAvailable(null);
        }
        super.surfaceDestroyed(holder);
    }

}
