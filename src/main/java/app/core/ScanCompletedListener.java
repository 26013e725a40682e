/*
 * Bridges the asynchronous media-scan callback to a waiting thread: it stores the Uri from the
 * scan, then releases one permit.
 */
package app.core;

import android.media.MediaScannerConnection;
import android.net.Uri;

import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Stores the URI a media scan gives the file and releases the waiting thread (kind 1).
 */
public final class ScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {
    public final AtomicReference<Uri> result;
    public final Semaphore completed;
    public final int kind;

    public ScanCompletedListener(AtomicReference<Uri> result, Semaphore completed, int kind) {
        this.result = result;
        this.completed = completed;
        this.kind = kind;
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        // The Uri is set before the permit is released, so the waiting thread sees it after
        // acquire. The Uri is null when the scan failed.
        result.set(uri);
        completed.release();
    }
}
