/*
 * Pairs a native handle per instance with one NativeSharedCounter, created when the class loads
 * and shared by every instance.
 */
package app.core;

import androidx.datastore.core.NativeSharedCounter;

public final class SharedCounterHolder {
    public static final NativeSharedCounter sharedCounter = new NativeSharedCounter();

    public final long nativeHandle;

    public SharedCounterHolder(long nativeHandle) {
        this.nativeHandle = nativeHandle;
    }

}
