/*
 * Static helpers that run ContentResolver queries. They turn a media file path into a content URI,
 * read single columns, and resolve file, document and content URIs back to file paths. They also
 * reuse or create the ARGB_8888 frame bitmap. Query failures are logged and give null, so callers
 * need to handle null rather than catch exceptions.
 */
package app.core;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

/**
 * Static helpers: ContentResolver lookups of media rows, columns and file paths, the pixel-format
 * names of the read-back modes, and a reusable frame bitmap.
 */
public final class BitmapAllocator {
    private BitmapAllocator() {
    }

    /** The content URI of the row in collection whose file is path, or null if there is none. */
    public static Uri findContentUri(Context context, Uri collection, String path) {
        // The query selects rows whose _data column equals path and asks only for _ID; the id of
        // the first match is appended to collection to form the URI.
        try (Cursor cursor = context.getContentResolver().query(collection,
                new String[]{MediaStore.MediaColumns._ID}, MediaStore.MediaColumns.DATA + "=?",
                new String[]{path}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return ContentUris.withAppendedId(collection, cursor.getLong(0));
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
        return null;
    }

    /** The value of one column of the row at uri as a string, or null. */
    public static String queryString(Context context, Uri uri, String column) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column},
                null, null, null)) {
            // A row whose value is SQL NULL gives null, just like a missing row or a null cursor.
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
        return null;
    }

    /** The display name the provider reports for uri, or null. */
    public static String getDisplayName(Context context, Uri uri) {
        return queryString(context, uri, OpenableColumns.DISPLAY_NAME);
    }

    /**
     * The file path behind uri: file URIs directly, external-storage and media documents through
     * their document ids, other content URIs through their _data column. Null when unknown.
     */
    public static String getPath(Context context, Uri uri) {
        // A file URI already holds the path, so no query is needed.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (!"content".equalsIgnoreCase(uri.getScheme())) {
            return null;
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // The limit of 2 keeps any later colons inside the second part, so the rest of the id
            // stays whole.
            String[] parts = DocumentsContract.getDocumentId(uri).split(":", 2);
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                // Only the primary volume is mapped; for example, the id "primary:DCIM/a.mp4"
                // becomes the external storage directory plus "/DCIM/a.mp4". Ids for other volumes
                // give null.
                if ("primary".equalsIgnoreCase(parts[0]) && parts.length > 1) {
                    return Environment.getExternalStorageDirectory() + "/" + parts[1];
                }
                return null;
            }
            if ("com.android.providers.media.documents".equals(uri.getAuthority()) && parts.length > 1) {
                Uri collection;
                // A media document id such as "video:42" selects the video collection, and row 42
                // of that collection is read for its _data path. A type other than audio, video or
                // image gives null.
                switch (parts[0]) {
                    case "audio":
                        collection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                        break;
                    case "video":
                        collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                        break;
                    case "image":
                        collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        break;
                    default:
                        return null;
                }
                return queryString(context, ContentUris.withAppendedId(collection, Long.parseLong(parts[1])),
                        MediaStore.MediaColumns.DATA);
            }
            return null;
        }
        // Content URIs that are not documents are read directly through their _data column.
        return queryString(context, uri, MediaStore.MediaColumns.DATA);
    }

    /** bitmap when it is an ARGB_8888 bitmap of width x height, else a new one of that size. */
    public static Bitmap obtainBitmap(Bitmap bitmap, int width, int height) {
        // Reusing a bitmap that fits avoids allocating a new one for every frame. A recycled
        // bitmap, a different size or a different config always gives a new ARGB_8888 bitmap.
        if (bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() == width
                && bitmap.getHeight() == height && bitmap.getConfig() == Bitmap.Config.ARGB_8888) {
            return bitmap;
        }
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }
}
