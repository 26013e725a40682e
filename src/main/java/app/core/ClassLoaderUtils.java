/*
 * Wraps creation of a DelegateLastClassLoader for a dex path over a parent loader.
 */
package app.core;

import dalvik.system.DelegateLastClassLoader;

public abstract class ClassLoaderUtils {
    public static DelegateLastClassLoader createClassLoader(ClassLoader classLoader, String dexPath) {
        // Argument order flips here: the path goes first and the parent second.
        return new DelegateLastClassLoader(dexPath, classLoader);
    }

    public static void warmUp() {
    }
}
