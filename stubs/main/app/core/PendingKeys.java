package app.core;

import java.util.concurrent.atomic.AtomicMarkableReference;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Stand-in for Firebase Crashlytics' pending custom keys (the SDK is not served here): a snapshot
 * of the keys, marked while it waits to be written (ViewAction kind 20 writes it).
 */
public final class PendingKeys {
    public final UserMetadata metadata;
    public final boolean internal;
    public final AtomicMarkableReference<KeyMap> snapshot = new AtomicMarkableReference<>(new KeyMap(), false);
    public final AtomicReference<Runnable> queuedWrite = new AtomicReference<>(null);

    public PendingKeys(UserMetadata metadata, boolean internal) {
        this.metadata = metadata;
        this.internal = internal;
    }
}
