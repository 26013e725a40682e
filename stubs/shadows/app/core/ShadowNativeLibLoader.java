package app.core;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native side of app.core.NativeLibLoader (the app's .so libraries, which
 * can't be had here). With this shadow the class is instrumented, so its System.loadLibrary
 * calls load nothing and succeed, as they do on a device with the libraries installed.
 */
@Implements(NativeLibLoader.class)
public class ShadowNativeLibLoader {

    /**
     * What the native check answers for an intact install: bit 15 set, and of the bits in 0x3D
     * exactly 0x30 set (the pattern MainActivity accepts).
     */
    public static final int INTACT_FLAGS = 0x8030;

    @Implementation
    protected static int integrityFlags() {
        return INTACT_FLAGS;
    }
}
