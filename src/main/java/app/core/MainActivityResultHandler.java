/*
 * Routes callbacks from MainActivity's launchers, camera surface and UI to the activity it was
 * built with. For a recorder result, onActivityResult either opens a project through a second
 * launcher or resets the trick factor. For a project result, it opens the chosen project and
 * starts its preview, or else cancels the recording. The other methods pass frame events, UI
 * refreshes and effect taps straight to the activity.
 */
package app.core;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.alvomex.av.recorder.writer.NativeAvMuxer;
import com.alvomex.ui.helper.OpenProjectActivity;
import com.alvomex.ui.main.MainActivity;

import java.io.File;

import org.json.JSONException;

/**
 * One class serves several callbacks; mode picks the onActivityResult branch: 0 handles the
 * recorder result, any other value handles the project result. Mode 4 receives taps on the effect
 * strip.
 */
public final class MainActivityResultHandler implements ActivityResultCallback, LifecycleCallback, FrameAvailableListener {
    public final int mode;
    public final MainActivity activity;

    public MainActivityResultHandler(MainActivity mainActivity, int i) {
        this.mode = i;
        this.activity = mainActivity;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Frames go straight to the activity's camera controller; mode is not checked here.
        this.activity.cameraController.onFrameAvailable(surfaceTexture);
    }

    @Override
    public void refreshState() {
        int token = MainActivity.INITIAL_STATE;
        MainActivity mainActivity = this.activity;
        // UI state and project name refresh on every call, even while paused.
        mainActivity.updateUiState();
        mainActivity.updateProjectName();
        // The highlight is refreshed only while the activity is not paused.
        if (mainActivity.isResumed) {
            mainActivity.updateToolbarHighlight();
        }
    }

    /** A tap on the effect strip selects the effect at that position. */
    public void onItemClick(int position) {
        this.activity.selectEffect(position);
    }

    @Override
    public void onActivityResult(Object obj) {
        Intent intent;
        int mode = this.mode;
        MainActivity mainActivity = this.activity;
        // Starts at -1, so a result with no data intent counts as having no project id and ends in
        // the cancel steps.
        int projectIdExtra = -1;
        switch (mode) {
            case 0:
                ActivityResult activityResult = (ActivityResult) obj;
                int recorderToken = MainActivity.INITIAL_STATE;
                // Only RESULT_OK (-1) with a data intent is acted on; any other result returns
                // with no change.
                if (activityResult.getResultCode() == -1 && (intent = activityResult.getData()) != null) {
                    // A missing recorder_action extra defaults to 112233, so it takes the same
                    // branch as an explicit 112233 and resets key_trick_factor to 1.0f.
                    int recorderAction = intent.getIntExtra("recorder_action", 112233);
                    if (recorderAction == 445566) {
                        int openProjectId = intent.getIntExtra("project_id", -1);
                        int fragmentId = intent.getIntExtra("fragment_id", -1);
                        long audioFrame = intent.getLongExtra("open_from_audio_frame", -1);
                        // The three extras are copied unchanged, each staying -1 when absent, and
                        // preferences are not touched.
                        mainActivity.secondaryLauncher.launch(new Intent(mainActivity, OpenProjectActivity.class).putExtra("project_id", openProjectId).putExtra("fragment_id", fragmentId).putExtra("open_from_audio_frame", audioFrame));
                        return;
                    } else if (recorderAction == 112233) {
                        mainActivity.prefs.edit().putFloat("key_trick_factor", 1.0f).apply();
                        return;
                    } else {
                        return;
                    }
                }
                return;
            default:
                ActivityResult projectResult = (ActivityResult) obj;
                int projectToken = MainActivity.INITIAL_STATE;
                // Any path that does not open the project ends by cancelling the recording.
                opened:
                if (projectResult.getResultCode() == -1) {
                    Intent data = projectResult.getData();
                    if (data != null) {
                        projectIdExtra = data.getIntExtra("project_id", -1);
                    }
                    // Opening needs a real id and RecordingManager.isRecording() true; otherwise,
                    // or if getProject returns null, control reaches the cancel steps below.
                    if (projectIdExtra != -1 && RecordingManager.isRecording()) {
                        MediaClip project = ProjectStore.getInstance(mainActivity).getProject(projectIdExtra);
                        if (project != null) {
                            int projectId = project.id;
                            // Saves the opened project's id as current_project_id and resets
                            // key_trick_factor in one apply().
                            mainActivity.prefs.edit().putInt("current_project_id", projectId).putFloat("key_trick_factor", 1.0f).apply();
                            ProjectLauncher.openProject(mainActivity, null, project.getFilePath());
                            mainActivity.updateProjectName();
                            try {
                                // Called only for its JSONException: the size is discarded, and on
                                // failure the error is reported and break opened jumps to the
                                // cancel steps, after the id was already saved and openProject
                                // called.
                                project.getVideoSize();
                            } catch (JSONException e) {
                                Logger.report(e);
                                break opened;
                            }
                            PreviewHolder previewHolder = mainActivity.recStatusController;
                            File cacheFile = project.getCacheFile();
                            // The status ticker gets the project's file before it is reset and
                            // started.
                            PlayerController preview = previewHolder.playerController;
                            preview.playerFile = cacheFile;
                            preview.reset();
                            preview.run();
                            // Showing the status panel and returning here is the only way this
                            // branch skips the cancel steps.
                            mainActivity.recStatusController.panel.setVisibility(View.VISIBLE);
                            return;
                        }
                    }
                }
                Object lock = RecordingManager.stateLock;
                // The muxer is cancelled before its temporary file is deleted and the screen goes
                // idle.
                NativeAvMuxer.cancel();
                RecordingManager.deleteTmpFile();
                mainActivity.showIdleState();
                return;
        }
    }
}
