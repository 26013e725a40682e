/*
 * Groups static helpers of two kinds: thread priority and Looper set-up for worker threads, and
 * file helpers that build a view intent for a recorded video and find or test its MP4 export in
 * the public Movies folder. The export helpers share one naming rule, toExportFile, so isExported
 * checks the same path that an export writes.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;

import java.io.File;

/**
 * Thread and file helpers shared by the services, the recorder threads and the share list.
 */
public final class ProtoEnums {
    private ProtoEnums() {
    }

    /** Sets the calling thread's Linux priority (Process.THREAD_PRIORITY_* values). */
    public static void setThreadPriority(int priority) {
        // This affects only the calling thread, so it must be called from the thread to be
        // changed; a lower value means a higher priority.
        Process.setThreadPriority(priority);
    }

    /** Gives the calling worker thread a Looper, so framework callbacks made on it can be posted. */
    public static void prepareThread() {
        // Looper.prepare throws when the thread already has a Looper, so it runs only on a thread
        // that has none; the loop itself is not started here.
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
    }

    /**
     * An ACTION_VIEW intent for the file at path: its MediaStore video row when there is one, else
     * a content URI of the app's FileProvider. Null when the file can't be offered.
     */
    public static Intent createViewIntent(Context context, String path) {
        File file = new File(path);
        // From Android 10 on, the external volume is named explicitly; older releases use the
        // fixed external video URI.
        Uri collection = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ? MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
                : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        Uri uri = BitmapAllocator.findContentUri(context, collection, file.getAbsolutePath());
        if (uri == null) {
            try {
                // Fallback for files that MediaStore has no video row for under their absolute
                // path.
                uri = FileUris.forFile(context, file);
            } catch (IllegalArgumentException e) {
                // Outside the provider's paths.
                Logger.logError(e);
                return null;
            }
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, ShareIntentHelper.getMimeType(file));
        // The read grant lets the viewer open a content URI, and NEW_TASK lets the intent be
        // started from a context that is not an activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /** The MP4 an export of file writes: Movies/<name without extension>.mp4. */
    public static File toExportFile(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a name whose only dot is its first character: ".hidden" becomes
        // ".hidden.mp4", "clip.avi" becomes "clip.mp4" and "a.b.avi" becomes "a.b.mp4".
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        return new File(movies, name + ".mp4");
    }

    /**
     * True when file has been exported since it last changed, so its MP4 is what gets shared.
     */
    public static boolean isExported(File file) {
        File exported = toExportFile(file);
        // The export must be strictly newer: an MP4 with the same timestamp as its source counts
        // as stale, and a missing source or export gives false.
        return file.exists() && exported.exists() && exported.lastModified() > file.lastModified();
    }
}
