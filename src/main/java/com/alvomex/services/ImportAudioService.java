/*
 * Imports an audio file by transcoding it into an ImportedMedia folder under app storage, to MP3
 * by default or to WAV when convert_to_wav is set. Each intent runs on the IntentService worker
 * thread: the thread priority is changed for the transcode and restored afterwards. A local
 * broadcast then reports source, destination and status, and an import_audio analytics event is
 * logged. The importing flag links the worker to onDestroy, which cancels FFmpeg while a transcode
 * has not finished.
 */
package com.alvomex.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alvomex.av.ffmpeg.FFmpeg;

import java.io.File;

import app.core.Analytics;
import app.core.AnalyticsHolder;
import app.core.Logger;
import app.core.Preconditions;
import app.core.ProtoEnums;
import app.core.StorageManager2;
import app.core.Transcoder;
import app.core.Utils;

public class ImportAudioService extends IntentService {
    /**
     * Volatile because the worker thread writes it while onDestroy reads it on the main thread;
     * false means a transcode may still be running.
     */
    public volatile boolean importing = false;

    public ImportAudioService() {
        super("ImportAudioService");
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Cancels only while importing is false, which is also the case before the first intent
        // has run.
        if (!importing) {
            FFmpeg.cancel();
        }
    }

    @Override
    public final void onHandleIntent(Intent intent) {
        importing = false;
        final StorageManager2 storageMgr = StorageManager2.getInstance(this);
        final File workingDir = storageMgr.getStorageDir();
        final File importDir = new File(workingDir, "ImportedMedia");
        // The result of mkdirs is ignored; a directory that already exists is fine.
        importDir.mkdirs();

        Thread.currentThread().setName("ImportAudioService [" + Thread.currentThread().getId() + "]");
        final int previousPriority = Thread.currentThread().getPriority();
        ProtoEnums.setThreadPriority(8);
        // Stays -1 when anything in the try block throws, which is later reported as Failed.
        int statusCode = -1;
        String src = null;
        String dst = null;
        try {
            boolean isWav = intent.getBooleanExtra("convert_to_wav", false);
            // The output suffix is .wav when convert_to_wav is true, otherwise .mp3.
            final String srcExt = !isWav ? ".mp3" : ".wav";
            src = intent.getStringExtra("src_file_path");
            dst = importDir.getPath() + File.separator + Preconditions.replaceExtension(new File(src).getName(), srcExt);
            // The WAV job passes -loglevel debug options; the MP3 job passes none.
            final Transcoder transcoder = isWav
                    ? new Transcoder(src, dst, Utils.WAV_FORMAT, new String[]{"-loglevel", "debug"}, true)
                    : new Transcoder(src, dst, Utils.MP3_FORMAT, null, true);
            statusCode = transcoder.call();
        } catch (Exception e) {
            Logger.logException(e);
        }

        // Set before the broadcast so a later onDestroy no longer cancels FFmpeg.
        importing = true;
        ProtoEnums.setThreadPriority(previousPriority);
        final Intent recipientIntent = new Intent("com.alvomex.IMPORT_COMPLETE_ACTION");
        recipientIntent.putExtra("src_file_path", src);
        recipientIntent.putExtra("dest_file_path", dst);
        recipientIntent.putExtra("status_code", statusCode);
        // Sent after failures too; src and dst stay null if the exception came before they were
        // assigned.
        LocalBroadcastManager.getInstance(this).sendBroadcast(recipientIntent);// Notify local broadcast receivers.
        // Instrumentation
        String contentType = Preconditions.getExtension(src);
        MimeTypeMap mMap = MimeTypeMap.getSingleton();
        String mimeType = mMap.getMimeTypeFromExtension(contentType);
        // Uses the MIME type when the extension maps to one, else the raw extension, else unknown.
        if (TextUtils.isEmpty(mimeType)) {
            if (TextUtils.isEmpty(contentType)) {
                contentType = "unknown";
            }
        } else {
            contentType = mimeType;
        }
        // Status 0 reports Succeeded, 255 Canceled, and any other code, such as -1, Failed.
        final String result = statusCode == 0 ? "Succeeded"
                : statusCode == 255 ? "Canceled" : "Failed";
        final Analytics mFirebaseAnalytics = (Analytics) AnalyticsHolder.get(this).analytics;
        // No event is logged when no analytics instance is held.
        if (mFirebaseAnalytics != null) {
            Bundle params = new Bundle(2);
            params.putString("content_type", contentType);
            params.putString("success", result);
            mFirebaseAnalytics.logEvent("import_audio", params);
        }
    }
}
