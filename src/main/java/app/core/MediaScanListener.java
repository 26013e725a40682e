/*
 * Empty scan-completion callback; both the path and the uri, which is null when a scan fails, are
 * ignored.
 */
package app.core;

import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Completion of the media scan MediaInfoViewModel asks for a picked file: the scan only makes the
 * file known to the media store, so there is nothing to hand on.
 */
public final class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
    @Override
    public void onScanCompleted(String path, Uri uri) {
    }
}
