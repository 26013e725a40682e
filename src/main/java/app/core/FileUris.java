/*
 * Builds content URIs for the app's own files by reading the provider's authority from the
 * manifest at run time and passing it to androidx FileProvider.
 */
package app.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * content:// URIs of the app's own com.alvomex.providers.FileProvider, with the authority the
 * manifest gives it.
 */
public final class FileUris {
    private FileUris() {
    }

    /** Throws IllegalArgumentException for a file outside the provider's paths. */
    public static Uri forFile(Context context, File file) {
        String authority;
        try {
            // Looking the authority up through PackageManager keeps it in step with whatever the
            // manifest declares for the provider class, instead of repeating the string here.
            authority = context.getPackageManager().getProviderInfo(
                    new ComponentName(context, com.alvomex.providers.FileProvider.class), 0).authority;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing provider is reported with the same exception type as a file outside the
            // provider's paths, so callers catch one exception for both.
            throw new IllegalArgumentException("FileProvider not declared", e);
        }
        return FileProvider.getUriForFile(context, authority, file);
    }
}
