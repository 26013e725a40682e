/*
 * Pairs an ImageReader with an EGL window surface created on the reader's Surface, so drawing into
 * surface and presenting it queues images in the reader. release tears down the EGL surface before
 * closing the reader it draws into.
 */
package app.core;

import android.media.ImageReader;
import android.opengl.EGL14;
import android.opengl.EGLSurface;
import android.os.Build;

/**
 * An ImageReader with an EGL window surface over it on the renderer's context: frames drawn into
 * surface and presented come out of imageReader as images.
 */
public final class ImageCapture {
    public final EglHelper egl;
    public final ImageReader imageReader;
    public EGLSurface surface;

    /** format is the ImageReader pixel format (RGB_565 or RGBA_8888). */
    public ImageCapture(EglHelper egl, int width, int height, int format) {
        this.egl = egl;
        // The usage flags (GPU colour output, CPU reads) match the autoconfig measurement.
        if (Build.VERSION.SDK_INT >= 29) {
            // The overload that takes usage flags exists from API 29; both branches let at most
            // two images be held at once.
            imageReader = ImageReader.newInstance(width, height, format, 2, 515);
        } else {
            imageReader = ImageReader.newInstance(width, height, format, 2);
        }
        // The window surface wraps the reader's Surface, so the reader has to outlive it.
        surface = egl.createWindowSurface(imageReader.getSurface());
    }

    /** Destroys the EGL surface and closes the reader. */
    public void release() {
        if (surface != EGL14.EGL_NO_SURFACE) {
            if (!EGL14.eglDestroySurface(egl.eglDisplay, surface)) {
                // checkEglError runs only when destruction fails, to report the EGL error.
                EglHelper.checkEglError("eglDestroySurface");
            }
            // Marking the surface as gone makes a second release skip eglDestroySurface.
            surface = EGL14.EGL_NO_SURFACE;
        }
        imageReader.close();
    }
}
