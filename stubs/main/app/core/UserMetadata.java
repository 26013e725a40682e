package app.core;

import java.util.concurrent.atomic.AtomicMarkableReference;

/**
 * Stand-in for Firebase Crashlytics' user metadata (the SDK is not served here): the user id of
 * a session, marked while it waits to be written (ViewAction kind 19 writes it to the store).
 */
public final class UserMetadata {
    public final String sessionId;
    public final MetadataStore store;
    public final AtomicMarkableReference<String> userId = new AtomicMarkableReference<>(null, false);

    public UserMetadata(String sessionId, MetadataStore store) {
        this.sessionId = sessionId;
        this.store = store;
    }
}
