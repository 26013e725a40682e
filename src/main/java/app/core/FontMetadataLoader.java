/*
 * Fetches a font for a FontRequest and returns the first match, throwing on any non-OK status or
 * an empty font list. callback stays set until cleanUp clears it under lock.
 */
package app.core;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;

/**
 * Fetches the emoji font named by a FontRequest from its font provider, for ViewAction kind 4;
 * callback is told the result and cleared afterwards.
 */
public final class FontMetadataLoader {
    public final Object lock = new Object();
    public final Context context;
    public final FontRequest request;
    public MetadataLoaderCallback callback;

    public FontMetadataLoader(Context context, FontRequest request, MetadataLoaderCallback callback) {
        // Only the application context is kept, so the loader never holds on to an activity.
        this.context = context.getApplicationContext();
        this.request = request;
        this.callback = callback;
    }

    public FontsContractCompat.FontInfo fetchFont() throws PackageManager.NameNotFoundException {
        // A null cancellation signal means the fetch cannot be cancelled; the call blocks until
        // the provider answers.
        FontsContractCompat.FontFamilyResult result = FontsContractCompat.fetchFonts(context, null, request);
        if (result.getStatusCode() != FontsContractCompat.FontFamilyResult.STATUS_OK) {
            throw new RuntimeException("fetchFonts failed (" + result.getStatusCode() + ")");
        }
        FontsContractCompat.FontInfo[] fonts = result.getFonts();
        if (fonts == null || fonts.length == 0) {
            throw new RuntimeException("fetchFonts failed (empty result)");
        }
        // Only the first font of the family is used; any others are ignored.
        return fonts[0];
    }

    public void cleanUp() {
        synchronized (lock) {
            // Clearing under lock pairs with any other access to callback that synchronizes on the
            // same object.
            callback = null;
        }
    }
}
