/*
 * Moves recordings out of app-private storage into public video folders as a WorkManager job, on
 * Android 11 and later. doWork runs doMigration and turns any exception into a failed result.
 * getForegroundInfo supplies the ongoing notification used when the job runs in the foreground.
 * doMigration first imports the main database into the project store. Then, for each private
 * directory holding matching media files, it finds the storage volume, picks the first public
 * video directory on that volume, imports that directory's own database, copies its contents
 * across and leaves a marker file.
 */
package com.alvomex.ui.projectlist;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.work.ForegroundInfo;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.alvomex.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import app.core.MediaFileFilter;
import app.core.Preconditions;
import app.core.ProjectStore;
import app.core.StorageManager2;
import app.core.StorageVolumeLister;
import app.core.StorageVolumeWrapper;

public class MigrateWorker extends Worker {

    /**
     * Used only to register the notification channel on Android 8 and later.
     */
    public final NotificationManagerCompat notificationHelper;

    public MigrateWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        notificationHelper = NotificationManagerCompat.from(context);
    }

    /**
     * Every exception from doMigration ends as a failure, including the RuntimeException for a
     * non-directory source or target. The early return below Android 11 counts as success.
     */
    @NonNull
    @Override
    public Result doWork() {
        try {
            doMigration();
        }
        catch (Exception e) {
            return Result.failure();
        }
        return Result.success();
    }

    @NonNull
    @Override
    public ForegroundInfo getForegroundInfo() {
        Context ctx = getApplicationContext();
        Bitmap bmp = BitmapFactory.decodeResource(ctx.getResources(), R.mipmap.ic_launcher);
        String channelId = "migrate_data";
        // Channels exist from Android 8. The id created here must match the channel id passed to
        // the builder below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create a Notification channel
            NotificationChannel channel = new NotificationChannel(channelId, "App data migration", NotificationManager.IMPORTANCE_LOW);
            channel.setLightColor(Color.BLUE);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channel.setDescription("AlvoMex data migration service");
            notificationHelper.createNotificationChannel(channel);
        }
        // Create a Notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, channelId);
        builder.setContentTitle("Data migration");
        builder.setContentText("Migration in progress");
        builder.setTicker("Data migration");
        builder.setSmallIcon(android.R.drawable.ic_popup_sync);
        builder.setLargeIcon(bmp);
        builder.setOngoing(true);
        builder.setOnlyAlertOnce(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // On Android 12 and later this asks the system to show the notification at once
            // instead of possibly deferring it.
            builder.setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE);
        }
        Notification notification = builder.build();
        return new ForegroundInfo(1, notification, 0);
    }

    public void doMigration() throws IOException {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return;
        }
        long t1 = SystemClock.elapsedRealtime();
        File appFile = StorageManager2.getDatabaseFile();
        Context ctx = getApplicationContext();
        ProjectStore dbStore = ProjectStore.getInstance(ctx);
        // The main database is imported only when it exists and can be read; otherwise this step
        // is skipped silently.
        if (appFile.exists() && appFile.canRead()) {
            dbStore.importProjects(appFile);
        }
        long t2 = SystemClock.elapsedRealtime();
        StorageManager2 fs = StorageManager2.getInstance(ctx);
        ArrayList<File> privateDirList = fs.getStorageDirs();
        ArrayList<File> publicDirList = fs.getVideoDirs();
        for (File privateDir : privateDirList) {
            File[] videoFiles = privateDir.listFiles(new MediaFileFilter(6));
            // A null listing (not a directory, or an I/O error) is treated like an empty one.
            // Directories without matching files are skipped and get no marker.
            if (((videoFiles != null) ? (videoFiles.length) : 0) == 0) {
                continue;
            }
            StorageVolumeLister lister = new StorageVolumeLister(ctx);
            StorageVolumeWrapper volume = null;
            try {
                File privateDirCan = privateDir.getCanonicalFile();
                // Volumes are matched by substring, not prefix: a private path like
                // /storage/emulated/0/Android/media/pkg matches the volume whose canonical path is
                // /storage/emulated/0. The first matching volume wins.
                for (StorageVolumeWrapper aVolume : lister.listVolumes()) {
                    File volDir = aVolume.getFile();
                    try {
                        File volDirCan = volDir.getCanonicalFile();
                        String privDirPath = privateDirCan.getPath();
                        String volDirPath = volDirCan.getPath();
                        if (privDirPath.contains(volDirPath)) {
                            volume = aVolume;
                            break;
                        }
                        else if (privDirPath.contains("media_rw")) {
                            String uuid = aVolume.getUuid();
                            if ((uuid != null) && privDirPath.contains(uuid)) {
                                volume = aVolume;
                                break;
                            }
                        }
                    }
                    catch (IOException e) {
                        // Ignore
                    }
                }
            }
            catch (IOException e) {
                // Ignore
            }

            // Public directories are matched to the volume by absolute-path prefix. The loop
            // breaks after the first match, so each private directory is copied into at most one
            // public directory.
            File volDir = volume.getFile();
            for (File publicDir : publicDirList) {
                if (publicDir.getAbsolutePath().startsWith(volDir.getAbsolutePath())) {
                    // Create and initialize directory
                    publicDir.mkdirs();
                    File nomedia = new File(publicDir, ".nomedia");
                    // createNewFile returns false when the file already exists, so a rerun keeps
                    // it. An IOException here propagates and fails the work.
                    nomedia.createNewFile();
                    if (!nomedia.exists()) {
                        // Ignore
                    }

                    // Perform migration
                    File otherDbFile = new File(privateDir, "alvomex.db");
                    File myDbFile = StorageManager2.getDatabaseFile();
                    // A database stored inside the private directory is also imported, unless it
                    // has the same path as the main database already imported above.
                    if (otherDbFile.exists() && !otherDbFile.equals(myDbFile)) {
                        ProjectStore.getInstance(ctx).importProjects(otherDbFile);
                    }
                    if (privateDir.exists()) {
                        if (privateDir.isFile() || publicDir.isFile()) {
                            throw new RuntimeException("Either sourceDir or destDir is not a directory");
                        } else {
                            // Copy the directory contents
                            Preconditions.copyDirectory(privateDir, publicDir);
                        }
                    }

                    // Written into the private directory only after the copy completes; the
                    // private files themselves are left in place.
                    File marker = new File(privateDir, ".migrated");
                    marker.createNewFile();
                    break;
                }
            }
        }
    }
}
