/*
 * Holds one set of EGL14 handles (display, context, draw and read surfaces, config) and wraps the
 * calls that use them. A holder is either the shared INSTANCE with empty defaults or one that
 * captureCurrent fills from what is current on the calling thread. createWindowSurface,
 * makeCurrent and presentSurface then work on those handles. Every EGL failure passes through
 * checkEglError, which reports pending errors without throwing; only createWindowSurface throws
 * afterwards.
 */
package app.core;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;

/** Wraps the EGL display, context, surface and config. */
public final class EglHelper {

    /**
     * Shared holder left at the empty defaults; its fields are public and can be reassigned.
     */
    public static final EglHelper INSTANCE = new EglHelper();

    public EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;

    public EGLContext eglContext = EGL14.EGL_NO_CONTEXT;

    public EGLSurface eglDrawSurface;

    public EGLSurface eglReadSurface;

    public EGLConfig eglConfig;

    /**
     * Stays -1 unless captureCurrent finds a current display and context.
     */
    public int configId;

    public EglHelper() {
        EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
        this.eglDrawSurface = eglSurface;
        this.eglReadSurface = eglSurface;
        this.eglConfig = null;
        this.configId = -1;
    }

    /** Creates an EGL window surface on this display. */
    public final EGLSurface createWindowSurface(Object object) {
        int[] attribList = {EGL14.EGL_NONE};
        // Depends on eglDisplay and eglConfig already being set; a fresh holder has no display and
        // a null config.
        EGLSurface eGLSurface = EGL14.eglCreateWindowSurface(this.eglDisplay, this.eglConfig, object, attribList, 0);
        // On failure the pending errors are reported first, then control falls through to the
        // RuntimeException.
        if (eGLSurface == null || eGLSurface == EGL14.EGL_NO_SURFACE) checkEglError("eglCreateWindowSurface");
        else return eGLSurface;
        throw new RuntimeException("failed to create egl surface (EGL_NO_SURFACE)");
    }

    /** Makes this thread's EGL context current on the draw/read surfaces. */
    public final void makeCurrent() {
        // A failure is only reported, not thrown, and execution continues.
        if (!EGL14.eglMakeCurrent(eglDisplay, eglDrawSurface, eglReadSurface, eglContext))
            checkEglError("eglMakeCurrent()");
    }

    /** Presents a surface at the given presentation time. */
    public final void presentSurface(EGLSurface surface, long presentationTimeNs) {
        // The timestamp is set before the swap so it applies to the frame being swapped; each
        // failure is reported, and neither stops the next step.
        if (!EGLExt.eglPresentationTimeANDROID(eglDisplay, surface, presentationTimeNs))
            checkEglError("eglPresentationTimeANDROID");
        if (!EGL14.eglSwapBuffers(eglDisplay, surface))
            checkEglError("eglSwapBuffers");
    }

    /** Captures the currently-bound EGL state into a new holder. */
    public static EglHelper captureCurrent() {
        EglHelper eglHelper = new EglHelper();
        eglHelper.eglDisplay = EGL14.eglGetCurrentDisplay();
        eglHelper.eglContext = EGL14.eglGetCurrentContext();
        eglHelper.eglDrawSurface = EGL14.eglGetCurrentSurface(12377);
        eglHelper.eglReadSurface = EGL14.eglGetCurrentSurface(12378);
        // Config lookup needs both a display and a context; otherwise the holder keeps a null
        // config and configId -1.
        if (eglHelper.eglDisplay != EGL14.EGL_NO_DISPLAY && eglHelper.eglContext != EGL14.EGL_NO_CONTEXT) {
            int[] intArray = new int[1];
            EGLSurface eGLSurface = eglHelper.eglDrawSurface;
            // The config id is read from the draw surface when one exists, and from the context
            // otherwise.
            if (eGLSurface == null || eGLSurface == EGL14.EGL_NO_SURFACE) EGL14.eglQueryContext(eglHelper.eglDisplay, eglHelper.eglContext, 12328, intArray, 0);
            else EGL14.eglQuerySurface(eglHelper.eglDisplay, eGLSurface, 12328, intArray, 0);
            eglHelper.configId = intArray[0];
            EGL14.eglQueryContext(eglHelper.eglDisplay, eglHelper.eglContext, 12440, intArray, 0);
            // Asks eglChooseConfig for at most one config whose attribute matches the captured id,
            // using the same attribute key as the queries above.
            int[] attribList = {12328, eglHelper.configId, EGL14.EGL_NONE};
            EGLConfig[] eGLConfigArr = new EGLConfig[1];
            int[] intArray2 = new int[1];
            EGL14.eglChooseConfig(eglHelper.eglDisplay, attribList, 0, eGLConfigArr, 0, 1, intArray2, 0);
            eglHelper.eglConfig = eGLConfigArr[0];
        }
        return eglHelper;
    }

    /** Drains the EGL error stack, reporting each error. */
    public static void checkEglError(String function) {
        String errorString;
        while (true) {
            // eglGetError returns the current error and resets it, so the loop ends once
            // EGL_SUCCESS comes back.
            int eGLError = EGL14.eglGetError();
            if (eGLError == EGL14.EGL_SUCCESS) {
                return;
            }
            switch (eGLError) {
                case 12288:
                    errorString = "EGL_SUCCESS";
                    break;
                case 12289:
                    errorString = "EGL_NOT_INITIALIZED";
                    break;
                case 12290:
                    errorString = "EGL_BAD_ACCESS";
                    break;
                case 12291:
                    errorString = "EGL_BAD_ALLOC";
                    break;
                case 12292:
                    errorString = "EGL_BAD_ATTRIBUTE";
                    break;
                case 12293:
                    errorString = "EGL_BAD_CONFIG";
                    break;
                case 12294:
                    errorString = "EGL_BAD_CONTEXT";
                    break;
                case 12295:
                    errorString = "EGL_BAD_CURRENT_SURFACE";
                    break;
                case 12296:
                    errorString = "EGL_BAD_DISPLAY";
                    break;
                case 12297:
                    errorString = "EGL_BAD_MATCH";
                    break;
                case 12298:
                    errorString = "EGL_BAD_NATIVE_PIXMAP";
                    break;
                case 12299:
                    errorString = "EGL_BAD_NATIVE_WINDOW";
                    break;
                case 12300:
                    errorString = "EGL_BAD_PARAMETER";
                    break;
                case 12301:
                    errorString = "EGL_BAD_SURFACE";
                    break;
                case 12302:
                    errorString = "EGL_CONTEXT_LOST";
                    break;
                default:
                    // Codes not listed above print as hex: for example, 12345 becomes 0x3039.
                    errorString = "0x" + Integer.toHexString(eGLError);
                    break;
            }
            // Errors are reported, not thrown. Example: function eglSwapBuffers with code 12291
            // gives "eglSwapBuffers: eglError EGL_BAD_ALLOC (0x3003)".
            Logger.report(new RuntimeException(String.format("%s: eglError %s (0x%x)", function, errorString, eGLError)));
        }
    }
}
