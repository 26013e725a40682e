/*
 * Runs video export requests one at a time on the IntentService worker thread. onStartCommand, on
 * the main thread, records every incoming intent in the static pendingIntents list and marks a
 * repeated input path as ignored; onHandleIntent then goes foreground, holds a wake lock and calls
 * exportVideo. exportVideo either transcodes straight to the destination or transcodes into the
 * external cache dir and copies the result into MediaStore through copyToMediaStore or writeToUri.
 * Each finished intent is reported by notifyResult (notification, or a toast when notifications
 * are blocked), a local ACTION_EXPORT_COMPLETE broadcast and an analytics event. A cancel receiver
 * registered in onCreate is unregistered in onDestroy, which also clears the pending list.
 */
package com.alvomex.services;

import android.Manifest;
import android.app.ForegroundServiceStartNotAllowedException;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alvomex.R;

import java.util.Objects;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import app.core.Analytics;
import app.core.ActionReceiver;
import app.core.AnalyticsHolder;
import app.core.BitmapAllocator;
import app.core.ExportFileFilter;
import app.core.Logger;
import app.core.ProtoEnums;
import app.core.Preconditions;
import app.core.ResourceToast;
import app.core.ScanCompletedListener;
import app.core.TextToast;
import app.core.Transcoder;
import app.core.Utils;
import app.core.ViewAction;

public class VideoExportService extends IntentService {
    /**
     * Shared by all instances: onStartCommand pushes onto it on the main thread, and
     * onHandleIntent only hands the reference to a ViewAction posted back to the main thread.
     * Duplicate detection compares against the "infilename" extra of every entry.
     */
    public static final LinkedList<Intent> pendingIntents = new LinkedList<>();
    /**
     * Source of notification ids. incrementAndGet makes the first id 51, and every progress or
     * result notification takes a fresh value, so they never overwrite one another.
     */
    public static final AtomicInteger sessionIds = new AtomicInteger(50);
    /**
     * Static, so the cache sweep at the end of exportVideo runs at most once per process. It is
     * set before the listing, so a sweep that throws is not retried.
     */
    public static boolean cacheCleaned = false;
    public final ActionReceiver cancelReceiver = new ActionReceiver(3, this);
    /**
     * Toasts and ViewAction posts go through this handler because onHandleIntent runs off the main
     * thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Decoded once in onCreate and shared by every notification builder, so it is null only before
     * onCreate.
     */
    public Bitmap largeIcon;
    /**
     * A color resource id, resolved with getColor each time a notification is built.
     */
    public final int notifyColor = R.color.notify_color;

    public VideoExportService() {
        super("VideoExportService");
    }

    public static final String ACTION_EXPORT_COMPLETE = "com.alvomex.services.VideoExportService.ACTION_EXPORT_COMPLETE";
    public static final String ACTION_CANCEL_EXPORT = "com.alvomex.services.VideoExportService.ACTION_CANCEL_EXPORT";
    /**
     * Set by onStartCommand on a duplicate request, so onHandleIntent skips the export for that
     * intent but still posts the ViewAction.
     */
    private static final String ACTION_IGNORE = "com.alvomex.services.VideoExportService.ACTION_IGNORE";

    /**
     * Sent through LocalBroadcastManager, so only receivers inside this process see it. resultCode
     * follows the codes used in notifyResult: 0 success, 255 canceled, anything else failure.
     */
    public final void sendExportComplete(int resultCode, String inPath, String outPath) {
        Intent intent = new Intent(ACTION_EXPORT_COMPLETE);
        intent.putExtra("infilename", inPath);
        intent.putExtra("outfilename", outPath);
        intent.putExtra("resultcode", resultCode);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public final Notification buildProgressNotification(int sessionId, String text) {
        // The session id travels as an extra so the receiver registered in onCreate can tell which
        // export the Cancel action belongs to.
        Intent intent = new Intent(ACTION_CANCEL_EXPORT).putExtra("session_id", sessionId);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String cancelTitle = getString(R.string.cancel);
        IconCompat icon = IconCompat.createWithResource(this, R.drawable.ic_stat_cancel);
        NotificationCompat.Action cancelAction = new NotificationCompat.Action(icon, cancelTitle, pendingIntent);
        String title = getResources().getString(R.string.export_ongoing_notify_title);
        // The channel id must match the channel created in onCreate on Android O and later, or the
        // notification is not shown there.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "video_transcoding_svc");
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        builder.setSmallIcon(android.R.drawable.stat_sys_upload);
        builder.setLargeIcon(largeIcon);
        builder.setColor(getColor(notifyColor));
        builder.setContentTitle(title);
        builder.setContentText(text);
        // Ongoing, so the user cannot swipe it away while the export runs and can only stop it
        // with the Cancel action.
        builder.setOngoing(true);
        builder.setLocalOnly(true);
        builder.addAction(cancelAction);
        builder.setGroup("com.alvomex.export.IN_PROGRESS");
        return builder.build();
    }

    /**
     * Turns a result code into user feedback. 0 scans the output and posts a tappable success
     * notification, 2 posts a failure naming the output's parent folder and file, and 255
     * (canceled) posts nothing. Any other code, including -1, -2, -3 from onHandleIntent and 10
     * from exportVideo, posts an error with the code. For -2 the message becomes the text2 string
     * with "-2", then a newline and the input name.
     */
    public final void notifyResult(File input, File output, int result) {
        String message;
        switch (result) {
            case 0:
                // Scanning the output registers it with the media provider so gallery apps can
                // list it; no callback is needed here.
                MediaScannerConnection.scanFile(getApplicationContext(),
                        new String[]{output.getPath()}, // files to be scanned
                        new String[]{"video/mp4"}, // mime-type
                        null);
                message = getResources().getString(R.string.notice_export_finished);
                // Show 'file export succeeded' notification
                String title_done = getResources().getString(R.string.export_done_notify_title);
                // Built only from DIRECTORY_MOVIES and the file name, not from the output's real
                // parent directory.
                String relPath = Environment.DIRECTORY_MOVIES + "/" + output.getName();
                NotificationCompat.Builder builder1 = new NotificationCompat.Builder(this, "video_transcoding_svc");
                builder1.setPriority(NotificationCompat.PRIORITY_HIGH);
                builder1.setSmallIcon(R.drawable.ic_stat_file_upload_done);
                builder1.setLargeIcon(largeIcon);
                builder1.setColor(getColor(notifyColor));
                builder1.setAutoCancel(true);
                builder1.setOngoing(false);
                builder1.setContentTitle(title_done);
                builder1.setContentText(relPath);
                Intent viewIntent = ProtoEnums.createViewIntent(this, output.getAbsolutePath());
                builder1.setContentIntent(PendingIntent.getActivity(this, 0, viewIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                NotificationManagerCompat notificationHelper = NotificationManagerCompat.from(this);
                // Uses a new id rather than the session id, so it does not replace the progress
                // notification.
                notificationHelper.notify(sessionIds.incrementAndGet(), builder1.build());
                break;
            case 2: {
                final int sessionId = sessionIds.incrementAndGet();
                File outParent = output.getParentFile();
                // An output path with no parent directory, such as a bare "a.mp4", throws here.
                // The throw escapes notifyResult and lands in the outer catch of onHandleIntent,
                // so no broadcast or analytics follow for that intent.
                Objects.requireNonNull(outParent);
                String outfilename = outParent.getName() + "/" + output.getName();
                String titleFail = getResources().getString(R.string.export_failed_notify_title);
                String textFail = getResources().getString(R.string.export_failed_notify_text3, outfilename);
                message = textFail;
                showErrorNotification(sessionId, titleFail, textFail);
                break;
            }
            case 255:
                message = getResources().getString(R.string.notice_export_canceled);
                break;
            default:
                message = getResources().getString(R.string.export_failed_notify_text2, Integer.toString(result));
                String cause = "AlvoMex/" + input.getName();
                int sessionId = sessionIds.incrementAndGet();
                showErrorNotification(sessionId, message, cause);
                message+="\n"+cause;
                break;
        }
        // On Android 13 and later without POST_NOTIFICATIONS the notifications above are dropped,
        // so the same message is toasted on the main thread.
        if (!canPostNotifications()) {
            mainHandler.post(new TextToast(4, getApplicationContext(), message));
        }
    }

    public final boolean canPostNotifications() {
        // Below Android 13 notification posting needs no runtime permission, so the check is
        // skipped.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Inserts a new video row, copies src into it and returns its uri, or null when the insert
     * fails. The display name comes from src, which exportVideo gives the same name as the final
     * output.
     */
    public final Uri copyToMediaStore(File src) throws IOException {
        Uri collectionUri;
        ContentValues cv;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Save to shared storage
            collectionUri = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        } else {
            // Before Android Q the row is bound to a real file through the DATA column below, in
            // the public Movies directory.
            collectionUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }
        cv = new ContentValues();
        cv.put(MediaStore.MediaColumns.DISPLAY_NAME, src.getName());
        cv.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        String comment = "Created by AlvoMex";
        cv.put(MediaStore.Video.VideoColumns.DESCRIPTION, comment);
        String tags = "AlvoMex, Music Video";
        cv.put(MediaStore.Video.VideoColumns.TAGS, tags);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            cv.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MOVIES);
            // IS_PENDING=1 hides the new item from other apps until the copy completes and the
            // flag is cleared below.
            cv.put(MediaStore.MediaColumns.IS_PENDING, 1);
        } else {
            File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
            // The directory must exist before the DATA path is inserted; the mkdirs result is not
            // checked.
            root.mkdirs();
            cv.put(MediaStore.MediaColumns.DATA, new File(root, src.getName()).getPath());
        }
        ContentResolver resolver = getContentResolver();
        Uri dstUri = resolver.insert(collectionUri, cv);
        if (dstUri == null)
            return null;

        // "wt" truncates existing content. A null stream throws NullPointerException, which
        // onHandleIntent maps to result -3.
        try (OutputStream dst = resolver.openOutputStream(dstUri, "wt")) {
            Objects.requireNonNull(dst);
            Preconditions.copyFile(src, dst);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Clearing first makes the update send only IS_PENDING, not the name, type and path
            // again.
            cv.clear();
            cv.put(MediaStore.MediaColumns.IS_PENDING, 0);
            resolver.update(dstUri, cv, null, null);
        }
        return dstUri;
    }

    /**
     * Posts a high-priority, auto-cancelling error notification under the given id. BigTextStyle
     * lets long text such as file paths expand instead of being cut to one line.
     */
    public final void showErrorNotification(final int sessionId, final String title, final String text) {
        NotificationCompat.Builder builder2 = new NotificationCompat.Builder(this, "video_transcoding_svc");
        builder2.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder2.setSmallIcon(R.drawable.ic_stat_error_outline);
        builder2.setLargeIcon(largeIcon);
        builder2.setColor(getColor(notifyColor));
        builder2.setAutoCancel(true);
        builder2.setOngoing(false);
        builder2.setContentTitle(title);
        builder2.setContentText(text);

        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
        bigStyle.bigText(text);
        builder2.setStyle(bigStyle);

        NotificationManagerCompat.from(this).notify(sessionId, builder2.build());
    }

    /**
     * Maps the result code to a readable "success" value, for example -2 to "Failed [-2]", and
     * logs it as an export_video event. Nothing is logged when no analytics instance is set.
     */
    public final void logExportResult(final int code) {
        String text;
        switch (code) {
            case 0: text = "Succeeded"; break;
            case 255: text = "Canceled"; break;
            default: text = "Failed [" + code + "]"; break;
        }
        Analytics analytics = (Analytics) AnalyticsHolder.get(this).analytics;
        if (analytics != null) {
            final Bundle bundle = new Bundle(1);
            bundle.putString("success", text);
            analytics.logEvent("export_video", bundle);
        }
    }

	/**
	 * Overwrites an existing MediaStore item with the file's bytes. On Q+ the pending flag is
	 * toggled only when the item's owner_package_name equals the fixed package string, so records
	 * attributed to another package are written without it.
	 */
	public final void writeToUri(Uri uri, File file) throws IOException {
        boolean isScoped = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            isScoped = "com.alvomex".equals(BitmapAllocator.queryString(this, uri, "owner_package_name"));
        }
		// The Movies directory is created on every call; the mkdirs result is ignored.
		Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).mkdirs();
		ContentResolver resolver = getContentResolver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && isScoped) {
            // Make it "my" pending again
            ContentValues cv = new ContentValues();
            cv.put(MediaStore.MediaColumns.IS_PENDING, 1);
            resolver.update(uri, cv, null, null);
        }
        // Same truncating write as copyToMediaStore, so a null stream again surfaces as result -3
        // in onHandleIntent.
        try (OutputStream dst = resolver.openOutputStream(uri, "wt")) {
            Objects.requireNonNull(dst);
            Preconditions.copyFile(file, dst);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && isScoped) {
            // Remove pending-ness from myself
            ContentValues cv = new ContentValues();
            cv.put(MediaStore.MediaColumns.IS_PENDING, 0);
            resolver.update(uri, cv, null, null);
        }
	}

	@Override
    public final void onCreate() {
        super.onCreate();
        // Decoded here so it is ready before any notification is built in onHandleIntent.
        largeIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        // Registered before any intent is handled, so the Cancel action on a progress notification
        // reaches cancelReceiver as long as the service lives.
        IntentFilter filter = new IntentFilter(ACTION_CANCEL_EXPORT);
        // 4: receiver not exported
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) registerReceiver(cancelReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else registerReceiver(cancelReceiver, filter);
        // Create a channel for the ongoing export notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // LOW importance keeps the progress notification silent. On O and later the channel
            // importance, not the builders' PRIORITY_HIGH, decides how result notifications are
            // shown.
            NotificationChannel channel = new NotificationChannel("video_transcoding_svc", "Video Export Service", NotificationManager.IMPORTANCE_LOW);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channel.setDescription("AlvoMex video export service");
            NotificationManagerCompat notificationHelper = NotificationManagerCompat.from(this);
            notificationHelper.createNotificationChannel(channel);
        }
    }

    @Override
    public final void onDestroy() {
        // Matches the registration in onCreate. IntentService destroys itself once its queue is
        // empty, so clearing the static list here drops any records left from this run.
        unregisterReceiver(cancelReceiver);
        pendingIntents.clear();
        super.onDestroy();
    }

    @Override
    public final void onHandleIntent(final Intent intent) {
        // One id per intent, used both for the foreground notification and as the session_id in
        // its Cancel action.
        int sessionId = sessionIds.incrementAndGet();
        Notification initProgressNotif = buildProgressNotification(sessionId, "Initializing...");
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Every intent, including null and ignored ones, goes foreground before any other
                // work. Q+ must pass the data-sync type.
                startForeground(sessionId, initProgressNotif,
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
            } else {
                startForeground(sessionId, initProgressNotif);
            }
        } catch (RuntimeException e) {
            // On API 31 and later a refused foreground start is only logged and the export
            // continues as a plain background service. Any other runtime exception is rethrown
            // before the wake lock is taken, so the ViewAction post below is skipped.
            if (Build.VERSION.SDK_INT >= 31 && e instanceof ForegroundServiceStartNotAllowedException) {
                // App not in a valid state to start foreground service (e.g. started from bg)
                Logger.logException(e);
            } else {
                throw e;
            }
        }

        LinkedList<Intent> pending = VideoExportService.pendingIntents;
        final Handler handler = mainHandler;

        // Null or duplicate intents end the same way as a real export, with the ViewAction post,
        // so each handled intent posts it exactly once.
        if (intent == null || ACTION_IGNORE.equals(intent.getAction())) {
            Objects.requireNonNull(pending);
            handler.post(new ViewAction(21, pending));
            return;
        }
        // IntentService reuses one worker thread for every intent, so the priority is saved here
        // and restored in finally to keep this export's setting from leaking into the next.
        int priority = Thread.currentThread().getPriority();
        ProtoEnums.setThreadPriority(7);
        Thread.currentThread().setName("VideoExportService [" + Thread.currentThread().getId() + "]");
        final PowerManager.WakeLock wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "VideoExportService");
        // The partial wake lock keeps the CPU running through a long transcode with the screen
        // off. It has no timeout and is released only in finally.
        wakeLock.acquire();
        try {
            String infile = intent.getStringExtra("infilename");
            String outfile = intent.getStringExtra("outfilename");
            // A missing extra throws outside the inner try. The outer catch only logs it, so that
            // intent gets no notification, broadcast or analytics event.
            Objects.requireNonNull(infile);
            Objects.requireNonNull(outfile);
            File inFile = new File(infile);
            File outFile = new File(outfile);
            int result;
            // Maps failures to negative codes: NullPointerException to -3, SecurityException or
            // IOException to -2, and any other Throwable, Errors included, to -1. All of them
            // reach notifyResult's default branch.
            try {
                if (canPostNotifications()) {
                    // Reuses the session id, so it replaces the "Initializing..." foreground
                    // notification with one showing the input file name.
                    Notification progressNotification = buildProgressNotification(sessionId, inFile.getName());
                    NotificationManagerCompat.from(this).notify(sessionId, progressNotification);
                }
                result = exportVideo(inFile, outFile);
            } catch (NullPointerException e) {
                Logger.logException(e);
                result = -3;
            } catch (SecurityException | IOException e) {
                Logger.logException(e);
                result = -2;
            } catch (Throwable e) {
                Logger.logException(e);
                result = -1;
            }
            // Order of reporting: user-visible notice first, then the in-process broadcast, then
            // analytics.
            notifyResult(inFile, outFile, result);
            sendExportComplete(result, infile, outfile);
            logExportResult(result);
        } catch (Exception e) {
            if (Build.VERSION.SDK_INT >= 31 && e instanceof ForegroundServiceStartNotAllowedException) {
                Logger.logException(e);
                // App not in a valid state to start foreground service
                // (e.g. started from bg)
            } else {
                Logger.logException(e);
            }
        } finally {
            // Runs after success, after the caught failures above and after the outer catch, so
            // the lock, the ViewAction post and the thread priority are always handled.
            wakeLock.release();
            Objects.requireNonNull(pending);
            handler.post(new ViewAction(21, pending));
            ProtoEnums.setThreadPriority(priority);
        }
    }

    @Override
    public final int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Runs on the main thread before the intent is queued for onHandleIntent. A request whose
        // infilename matches any recorded intent is renamed to ACTION_IGNORE and a toast is shown.
        // For example, a second request for /x/a.mp4 while the first is listed is skipped.
        LinkedList<Intent> pending = VideoExportService.pendingIntents;
        // Check if there is a same export request
        if (intent != null) {
            String inPath = intent.getStringExtra("infilename");
            for (Intent pendingIntent : pending) {
                // An empty or missing input path exits the loop at once, so such intents are never
                // treated as duplicates.
                if (TextUtils.isEmpty(inPath))
                    break;
                if (inPath.equals(pendingIntent.getStringExtra("infilename"))) {
                    intent.setAction(ACTION_IGNORE);
                    ResourceToast toast = new ResourceToast(
                            getApplicationContext(),
                            R.string.err_already_exporting,
                            1);
                    mainHandler.post(toast);
                    break;
                }
            }
        }
        // push adds at the head. Every intent is recorded, including null and duplicate ones.
        pending.push(intent);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns the transcoder's result code, or 10 when a scoped export produced no MediaStore
     * record. Successful scoped exports end in MediaStore; all others leave the output at outFile
     * or fail with the transcoder's code.
     */
    public final int exportVideo(File inFile, File outFile) throws IOException {
        // Ensure base folder is created
        File root = outFile.getParentFile();
        if (root != null && !root.exists()) root.mkdirs();
        // does MediaProvider know about this file?
        final String outPath = outFile.getPath();
        Uri outUri;
        {
            // On API 29 and later the VOLUME_EXTERNAL collection spans every external volume, so
            // the lookup by path is not limited to primary storage.
            Uri baseUri = Build.VERSION.SDK_INT >= 29 ? MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
                    : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            outUri = BitmapAllocator.findContentUri(this, baseUri, outPath);
        }
        // When a file already exists at the output path but has no media record, it is scanned and
        // the listener is awaited for up to 5 seconds. On a timeout or interrupt, outUri is
        // whatever the listener stored by then, possibly null. When no file exists, no scan is
        // made and a new record is created later.
        if (outUri == null && outFile.exists()) {
            // No: scan the file and wait briefly for its uri
            Semaphore completed = new Semaphore(0, false);
            AtomicReference<Uri> insertedUri = new AtomicReference<>(null);
            MediaScannerConnection.scanFile(
                    getApplicationContext(),
                    new String[]{outFile.getPath()}, // files to be scanned
                    new String[]{"video/mp4"}, // mime-type
                    new ScanCompletedListener(insertedUri, completed, 1)); // callback
            try {
                    completed.tryAcquire(5L, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {}
            outUri = insertedUri.get();
        }
        outFile.lastModified();
        inFile.lastModified();
        final boolean hasStoragePerm = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        // if (isScoped) transcode into the app's external cache dir first
        // else write to the destination file directly
        final boolean isScoped = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && (!hasStoragePerm || !Environment.isExternalStorageLegacy(outFile));
        File tmpOutFile = isScoped ? new File(getExternalCacheDir(), outFile.getName())
                : /* v<29 || legacy storage access */ outFile;
        boolean mustShowToast = !canPostNotifications();
        if (mustShowToast) {
            ResourceToast toast = new ResourceToast(
                    getApplicationContext(),
                    R.string.notice_export_started,
                    0);
            mainHandler.post(toast);
        }
        String inPath = inFile.getPath();
        String tmpOutPath = tmpOutFile.getPath();
        Transcoder transcoder = new Transcoder(
                inPath, tmpOutPath, Utils.transcodeOptions, null, !isScoped);
        // call() runs the whole transcode synchronously on this worker thread, and its code
        // becomes the export result.
        final int resultCode = transcoder.call();
        // Only a successful scoped transcode needs the copy into MediaStore; the direct-write case
        // already left the output at outFile.
        if (resultCode == 0) if (isScoped) {
            try {
                if (outUri == null) {
                    // No: create a new record to show in users' gallery app
					outUri = copyToMediaStore(tmpOutFile);
                } else {
                    boolean isLegacy = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                            || Environment.isExternalStorageLegacy(outFile);
                    // Yes: is it mine?
                    boolean isVFxMine = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                            && "com.alvomex".equals(BitmapAllocator.queryString(this, outUri, "owner_package_name"));
                    // An existing record is overwritten in place when the owner check attributes
                    // it to the app's package; otherwise a new record is inserted beside it.
                    if (isVFxMine || (isLegacy && hasStoragePerm)) {
                        // Yes: overwrite the content linked with the uri
                        writeToUri(outUri, tmpOutFile);
                    } else {
                        // No: create a new record instead
						outUri = copyToMediaStore(tmpOutFile);
                    }
                }
            } finally {
                // The temporary cache copy is deleted whether the MediaStore copy succeeded or
                // threw.
                if (tmpOutFile.exists())
                    tmpOutFile.delete();
            }
			// notifyResult reports 10 through its default branch as a failure with that code.
			if (outUri == null)
				// No media record could be created
				return 10;
            try {
                // A one-time sweep of files in the external cache matched by ExportFileFilter. Any
                // exception is logged and does not change the successful result.
                if (!cacheCleaned) {
                    cacheCleaned = true;
                    File root2 = getExternalCacheDir();
                    if (root2 != null) {
                        File[] cached = root2.listFiles(new ExportFileFilter(7));
                        if (cached != null) for (File file : cached)
                            file.delete();
                    }
                }
            }catch (Exception e) {
                Logger.logException(e);
            }
        }
        return resultCode;
	}
}
