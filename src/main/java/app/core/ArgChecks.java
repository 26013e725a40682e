/*
 * Static GL helpers that either throw or report. checkGlError stops at the first pending error,
 * while logGlError drains the whole error queue; the location and null checks fail fast with an
 * exception.
 */
package app.core;

import android.app.ActivityManager;
import android.content.Context;
import android.opengl.GLES20;

import com.alvomex.GarudaApplication;

/** GL helpers: the device's GLES version, GL error checks and argument checks. */
public final class ArgChecks {
    private ArgChecks() {
    }

    /** The major OpenGL ES version the device reports (0 when unknown). */
    public static int getGlesVersion() {
        ActivityManager manager = (ActivityManager) GarudaApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        // reqGlEsVersion packs the major version in its upper 16 bits and the minor in its lower
        // ones, so 0x00030001 (3.1) shifts to 3.
        return manager.getDeviceConfigurationInfo().reqGlEsVersion >> 16;
    }

    /** Throws a GlException for the first pending GL error, naming the operation. */
    public static void checkGlError(String op) {
        int error = GLES20.glGetError();
        // glGetError returns and clears one error flag per call, so only the first pending error
        // is thrown here; any others remain for the next check.
        if (error != GLES20.GL_NO_ERROR) {
            throw new GlException(error, op);
        }
    }

    /** Reports every pending GL error, naming the operation, without throwing. */
    public static void logGlError(String op) {
        int error;
        // Loops until GL_NO_ERROR, because each call clears one flag; every error becomes its own
        // report.
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Logger.report(new GlException(error, op));
        }
    }

    /** The current viewport: x, y, width, height. */
    public static int[] currentViewport() {
        int[] viewport = new int[4];
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0);
        return viewport;
    }

    /** Throws when an attribute or uniform location was not found in the program. */
    public static void checkLocation(int location, String label) {
        // GL returns -1 for a name the linked program lacks, hence the test for a negative value.
        if (location < 0) {
            throw new RuntimeException("Unable to locate '" + label + "' in program");
        }
    }

    /**
     * Returns its argument, so the check can be used inline in an expression.
     */
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }
}
