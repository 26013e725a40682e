/*
 * Callback pair: one method receives the loaded repo, the other receives the cause of a failure.
 */
package app.core;

/**
 * Told when the emoji metadata font has loaded, or why it failed.
 */
public interface MetadataLoaderCallback {
    void onLoaded(MetadataRepo metadataRepo);

    void onFailed(Throwable throwable);
}
