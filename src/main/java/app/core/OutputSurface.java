/*
 * Groups a display Surface, its size, the EglHelper and the EGL window surface made on it. isReady
 * gates making that window surface.
 */
package app.core;

import android.opengl.EGL14;
import android.opengl.EGLSurface;
import android.view.Surface;

/** The display surface the renderer shows its frames on, with its EGL window surface. */
public final class OutputSurface {
    public Surface surface;
    public int width;
    public int height;
    public EglHelper egl;
    public EGLSurface eglSurface;

    /** Whether the renderer's EGL display and context are known, so a window surface can be made. */
    public boolean isReady() {
        // Needs egl to be set. Both EGL handles must differ from their EGL14 sentinel values.
        return egl.eglDisplay != EGL14.EGL_NO_DISPLAY && egl.eglContext != EGL14.EGL_NO_CONTEXT;
    }
}
