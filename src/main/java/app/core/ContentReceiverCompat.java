/*
 * Static wrappers over the platform View content-receiving calls that convert between the app's
 * payload wrapper and ContentInfo.
 */
package app.core;

import android.view.ContentInfo;
import android.view.View;

import j$.util.Objects;

public abstract class ContentReceiverCompat {
    public static String[] getMimeTypes(View view) {
        return view.getReceiveContentMimeTypes();
    }

    public static ContentPayload performReceive(View view, ContentPayload payload) {
        ContentInfo info = payload.delegate.toContentInfo();
        Objects.requireNonNull(info);
        ContentInfo result = view.performReceiveContent(info);
        // A null return means the view consumed everything, the same object back returns the
        // original payload, and any other remainder is rewrapped.
        return (result == null) ? null : ((result == info) ? payload : new ContentPayload(new ContentInfoBuilderApi31(result)));
    }
}
