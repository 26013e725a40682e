/*
 * A key-value attribute list for choosing an EGL config; EGL_NONE ends the list and must stay
 * last.
 */
package app.core;

import javax.microedition.khronos.egl.EGL10;

/** EGL attribute lists. */
public final class EglSpecs {
    private EglSpecs() {
    }

    /** A window-surface config for OpenGL ES 2 (EGL_RENDERABLE_TYPE = EGL_OPENGL_ES2_BIT). */
    public static final int[] configAttributes = {
            EGL10.EGL_RENDERABLE_TYPE, 4,
            EGL10.EGL_SURFACE_TYPE, EGL10.EGL_WINDOW_BIT,
            EGL10.EGL_NONE
    };
}
