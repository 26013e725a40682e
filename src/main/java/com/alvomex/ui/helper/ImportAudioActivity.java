/*
 * Shows an indeterminate progress dialog while a started service imports an audio file, optionally
 * converting it to WAV, and listens locally for the import-complete broadcast. onCreate reads the
 * path, the conversion flag and the message choice from the launching intent. It finishes early
 * when the path is missing, the file does not exist or the video export service still has pending
 * intents. onStart builds the dialog and starts the service once, and serviceStarted, saved across
 * recreation, keeps a recreated activity from starting it twice. The service is stopped when the
 * activity finishes or the user leaves it, which clears serviceStarted.
 */
package com.alvomex.ui.helper;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alvomex.R;
import com.alvomex.services.ImportAudioService;
import com.alvomex.services.VideoExportService;

import java.io.File;

import app.core.ActionReceiver;
import app.core.DismissListener;
import app.core.ImportCancelListener;

public class ImportAudioActivity extends AppCompatActivity {
    /**
     * Fallback for a missing message extra; 0 matches no case in onStart, so the generic
     * please-wait text is shown.
     */
    private static final int DEFAULT_VALUE = 0;
    public ProgressDialog progressDialog;
    public boolean convertToWav;
    public String sourceFilePath;
    public int messageId;
    /**
     * True while this activity has an import running that it started; it is saved in
     * onSaveInstanceState and restored in onCreate.
     */
    public boolean serviceStarted;

    public final ActionReceiver importCompleteReceiver = new ActionReceiver(2, this);

    /**
     * Stops the service only if this activity started it and then clears the flag, so calls from
     * both onUserLeaveHint and onStop stop it once; a later onStart sees the cleared flag and
     * starts a fresh import with the same extras.
     */
    public final void stopImportService() {
        if (this.serviceStarted) {
            final Intent service = new Intent(this, ImportAudioService.class);
            stopService(service);
            this.serviceStarted = false;
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.serviceStarted = false;

        if (savedInstanceState != null) {
            // Restoring the flag after recreation keeps onStart from launching a second import for
            // the same file.
            this.serviceStarted = savedInstanceState.getBoolean("key_IntentServiceStarted", false);
        }

        // Registered before any early finish, so the unregister in onDestroy always has a matching
        // registration.
        LocalBroadcastManager.getInstance(this).registerReceiver(this.importCompleteReceiver, new IntentFilter(
                "com.alvomex.IMPORT_COMPLETE_ACTION"));

        final Intent intent = getIntent();
        this.sourceFilePath = intent.getStringExtra("src_file_path");
        this.convertToWav = intent.getBooleanExtra("convert_to_wav", false);
        this.messageId = intent.getIntExtra("key_msg_id", DEFAULT_VALUE);

        if (this.sourceFilePath == null) {
            Toast.makeText(getApplicationContext(), R.string.err_no_file, Toast.LENGTH_LONG).show();
            // Finishing inside onCreate skips onStart, so no dialog is shown and no service is
            // started.
            finish();
            return;
        }

        // Check for existence of the file
        final File file = new File(this.sourceFilePath);
        if (!file.exists()) {
            final String str = getString(R.string.err_file_not_exists, this.sourceFilePath);
            Toast.makeText(getApplicationContext(), str, Toast.LENGTH_LONG).show();

            finish();
            return;
        }

        // Refuse to start while the export service still has queued work
        if (!VideoExportService.pendingIntents.isEmpty()) {
            Toast.makeText(getApplicationContext(), R.string.err_audio_imp_svc_busy, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public final void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.importCompleteReceiver);
        super.onDestroy();
    }

    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("key_IntentServiceStarted", this.serviceStarted);
    }

    @Override
    public final void onStart() {
        super.onStart();

        int msgId;
        // Example: messageId 1 shows the encode title, 2 shows the decode title, and 0 or any
        // other value shows the generic please-wait text.
        switch (this.messageId) {
            case 1:
                msgId = R.string.encode_audio_progress_dlg_title;
                break;
            case 2:
                msgId = R.string.decode_audio_progress_dlg_title;
                break;
            default:
                msgId = R.string.progress_dlg_text_pls_wait3;
        }
        final String message = getString(msgId);
        final ImportCancelListener cancelListener = new ImportCancelListener(this, 2);
        final DismissListener dismisListener = new DismissListener();
        // The dialog is rebuilt on every start because onStop dismisses it and drops the
        // reference.
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setIndeterminate(true);
        this.progressDialog.setMessage(message);
        // Back cancels the dialog and reaches the cancel listener, while touches outside it are
        // ignored.
        this.progressDialog.setCancelable(true);
        this.progressDialog.setCanceledOnTouchOutside(false);
        this.progressDialog.setOnCancelListener(cancelListener);
        this.progressDialog.setOnDismissListener(dismisListener);
        this.progressDialog.show();

        if (!this.serviceStarted) {
            final Intent service = new Intent(this, ImportAudioService.class);
            service.putExtra("src_file_path", this.sourceFilePath);
            service.putExtra("convert_to_wav", this.convertToWav);

            startService(service);
            this.serviceStarted = true;
        }
    }

    @Override
    public final void onStop() {
        // Dismissing here keeps the dialog from outliving its window while the activity is hidden.
        if ((this.progressDialog != null) && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        this.progressDialog = null;

        // Stop the service only when the activity is finishing
        if (isFinishing()) {
            // isFinishing is false during a configuration change, so a rotation keeps the import
            // running and the restored flag prevents a restart.
            stopImportService();
        }

        super.onStop();
    }

    @Override
    public final void onUserLeaveHint() {
        // Stop the import when the user leaves the activity
        stopImportService();
        super.onUserLeaveHint();
    }
}
