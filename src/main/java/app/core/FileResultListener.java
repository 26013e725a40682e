/*
 * Callback through which a chosen file arrives as a content URI together with its MIME type.
 */
package app.core;

import android.net.Uri;

/** Receives a file handed to the app, with its MIME type. */
public interface FileResultListener {
    void onFileSelected(Uri uri, String mimeType);
}
