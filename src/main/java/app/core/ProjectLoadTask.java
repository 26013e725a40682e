/*
 * Opens a project in the recorder as an AsyncTask in three steps. onPreExecute stops any running
 * recording and shows the host's progress dialog. doInBackground encodes either the whole project
 * or one fragment and returns a status code. onPostExecute or onCancelled then end the host
 * activity through finishHost, with the project id in both cases.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.alvomex.GarudaApplication;
import com.alvomex.R;
import com.alvomex.ui.helper.OpenProjectActivity;

/**
 * Reopens a project for recording off the main thread: the recorder is set up on the project's
 * video from audioFrame on (or from the fragment fragmentId when it is not negative). On success
 * the host activity returns RESULT_OK with the project id, so the main screen goes on recording
 * into the project.
 */
public final class ProjectLoadTask extends AsyncTask<String, Integer, Integer> {
    /**
     * The application context, so the toasts still show after the host activity has finished.
     */
    public final Context appContext;
    public final ProjectOpenFragment fragment;
    public final MediaClip project;
    public final int fragmentId;
    /**
     * Passed to encodeProject as the start frame; it stays -1 unless set before the task runs.
     */
    public long audioFrame = -1L;

    public ProjectLoadTask(ProjectOpenFragment fragment, MediaClip project, int fragmentId) {
        this.fragment = fragment;
        this.project = project;
        this.fragmentId = fragmentId;
        this.appContext = GarudaApplication.getAppContext();
    }

    @Override
    public final void onPreExecute() {
        // Any recording in progress is stopped before the project is opened.
        if (RecordingManager.isRecording()) {
            RecordingManager.stopRecording();
        }
        // host is null while the fragment is detached; the task then runs without a dialog.
        if (this.fragment.host != null) {
            ((OpenProjectActivity) this.fragment.host).progressDialog.show();
        }
    }

    @Override
    public final Integer doInBackground(String[] array) {
        try {
            // Any throwable becomes -1; only 0 counts as success.
            if (this.fragmentId < 0) {
                // For the whole project, encodeProject's own return value is the status.
                return Integer.valueOf(RecordingManager.encodeProject(this.project, this.audioFrame, 1.0F));
            }
            RecordingManager.encodeFragment(this.project, this.fragmentId, 1.0F);
            // For a single fragment, the status is read from RecordingManager.state once
            // encodeFragment returns.
            return Integer.valueOf(RecordingManager.state);
        } catch (Throwable th) {
            Logger.logError(th);
            return Integer.valueOf(-1);
        }
    }

    @Override
    public final void onCancelled(Integer result) {
        // Cancellation also releases the recorder before the host closes with RESULT_CANCELED.
        RecordingManager.stopRecording();
        Toast.makeText(this.appContext, R.string.operation_canceled, Toast.LENGTH_SHORT).show();
        finishHost(Activity.RESULT_CANCELED);
    }

    @Override
    public final void onPostExecute(Integer result) {
        if (result.intValue() == 0) {
            finishHost(Activity.RESULT_OK);
            return;
        }
        // The recorders are released before the main screen drops the project.
        RecordingManager.stopRecording();
        Toast.makeText(this.appContext, R.string.operation_failed, Toast.LENGTH_LONG).show();
        finishHost(Activity.RESULT_CANCELED);
    }

    /**
     * Closes the progress dialog and ends the host activity with resultCode and the project id.
     */
    private void finishHost(int resultCode) {
        // With no host, nobody receives the result, and the task ends without closing anything.
        if (this.fragment.host != null) {
            OpenProjectActivity activity = (OpenProjectActivity) this.fragment.host;
            // The dialog is dismissed only if it is showing, which holds whether or not
            // onPreExecute could show it.
            if (activity.progressDialog.isShowing()) {
                activity.progressDialog.dismiss();
            }
            // The project id is sent with both success and failure, so the caller knows which
            // project the result belongs to.
            activity.setResult(resultCode, new Intent().putExtra("project_id", this.project.id));
            activity.finish();
        }
    }
}
