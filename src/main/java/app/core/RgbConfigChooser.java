/*
 * Chooses an EGL config by asking EGL for every config that matches configSpec. It then takes the
 * first config whose red, green and blue bit sizes equal the fields exactly. All the fields must
 * be set before chooseConfig is called, and value needs at least one element.
 */
package app.core;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Picks the EGL config matching configSpec whose red, green and blue sizes are exactly the asked
 * ones (null when there is none); value is the scratch array for attribute queries.
 */
public final class RgbConfigChooser {
    public int[] value;
    public int[] configSpec;
    public int redSize;
    public int greenSize;
    public int blueSize;

    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        int[] count = new int[1];
        // The first call passes no array, so it only learns how many configs match.
        if (!egl.eglChooseConfig(display, configSpec, null, 0, count)) {
            throw new IllegalArgumentException("eglChooseConfig failed");
        }
        // When nothing matches, the method returns null instead of throwing, and the caller
        // decides what to do.
        if (count[0] <= 0) {
            return null;
        }
        EGLConfig[] configs = new EGLConfig[count[0]];
        // The second call fills an array sized from that count.
        if (!egl.eglChooseConfig(display, configSpec, configs, configs.length, count)) {
            throw new IllegalArgumentException("eglChooseConfig#2 failed");
        }
        for (EGLConfig config : configs) {
            // The match must be exact, so a config with more bits than asked is skipped, for
            // example 8-8-8 when 5-6-5 is wanted. Alpha, depth and stencil sizes are not compared
            // here.
            if (attribute(egl, display, config, EGL10.EGL_RED_SIZE) == redSize
                    && attribute(egl, display, config, EGL10.EGL_GREEN_SIZE) == greenSize
                    && attribute(egl, display, config, EGL10.EGL_BLUE_SIZE) == blueSize) {
                return config;
            }
        }
        return null;
    }

    private int attribute(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute) {
        // A failed query reads as 0, which never matches a nonzero size.
        return egl.eglGetConfigAttrib(display, config, attribute, value) ? value[0] : 0;
    }
}
