/*
 * Loads every listed library, in list order, in the static initializer, so the first use of the
 * class (for example calling integrityFlags) triggers the loading, and loaded records whether all
 * of them succeeded.
 */
package app.core;

import java.util.Arrays;
import java.util.List;

/**
 * Loads the app's native libraries once, when the class is first used, and answers the native
 * integrity flags that MainActivity checks.
 */
public final class NativeLibLoader {

    /**
     * The app's own libraries, in load order: "avproc" holds the recorder/player/GL natives that
     * load no library themselves (NativeAvMuxer reports its native init as "avproc_init"), the
     * others are the ones FFmpeg, Mpg123Decoder and SoundTouchJNI load.
     */
    public static final List<String> libraries = Arrays.asList("avproc", "ffmpeg-jni", "mpg123", "soundtouch", "soundtouch-jni");

    /** True once every library in {@link #libraries} has loaded; read under the class lock. */
    public static boolean loaded;

    static {
        // Static initialization already runs once; taking the class lock here pairs the write of
        // loaded with readers that also lock the class.
        synchronized (NativeLibLoader.class) {
            try {
                for (String name : libraries) {
                    System.loadLibrary(name);
                }
                loaded = true;
            } catch (Throwable e) {
                loaded = false;
                Logger.logError(e);
            }
        }
    }

    private NativeLibLoader() {
    }

    /** Bit flags computed by the native code about the installed app. */
    public static native int integrityFlags();
}
