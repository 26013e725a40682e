package app.core;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.view.View;

import com.alvomex.av.recorder.writer.NativeAvMuxer;
import com.alvomex.ui.helper.OpenProjectActivity;
import com.alvomex.ui.main.MainActivity;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One class serves several callbacks; mode picks the onActivityResult branch: 0 handles the
 * recorder result, any other value handles the project result.
 */
public final class MainActivityResultHandler implements TextureListener, LifecycleCallback, FrameAvailableListener {
    public final int mode;
    public final MainActivity activity;

    public MainActivityResultHandler(MainActivity mainActivity, int i) {
        this.mode = i;
        this.activity = mainActivity;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        this.activity.frameRenderer.onFrame(surfaceTexture);
    }

    @Override
    public void refreshState() {
        int token = MainActivity.initToken;
        MainActivity mainActivity = this.activity;
        mainActivity.updateViews();
        mainActivity.updateControls();
        // The preview restarts only while the activity is not paused.
        if (!mainActivity.isPaused) {
            mainActivity.startPreview();
        }
    }

    @Override
    public void onActivityResult(Object obj) {
        Intent intent;
        int mode = this.mode;
        MainActivity mainActivity = this.activity;
        int projectIdExtra = -1;
        switch (mode) {
            case 0:
                ActivityResultInfo activityResult = (ActivityResultInfo) obj;
                int recorderToken = MainActivity.initToken;
                // -1 is Activity.RESULT_OK; a cancelled result or one without data does nothing.
                if (activityResult.resultCode == -1 && (intent = activityResult.data) != null) {
                    // A missing "recorder_action" defaults to 112233, so it is handled like that
                    // action and resets key_trick_factor to 1.0.
                    int recorderAction = intent.getIntExtra("recorder_action", 112233);
                    if (recorderAction == 445566) {
                        int openProjectId = intent.getIntExtra("project_id", -1);
                        int fragmentId = intent.getIntExtra("fragment_id", -1);
                        long audioFrame = intent.getLongExtra("open_from_audio_frame", -1);
                        // Forwards the project, fragment and audio-frame extras unchanged, with -1
                        // where absent.
                        mainActivity.openProjectLauncher.launch(new Intent(mainActivity, OpenProjectActivity.class).putExtra("project_id", openProjectId).putExtra("fragment_id", fragmentId).putExtra("open_from_audio_frame", audioFrame));
                        return;
                    } else if (recorderAction == 112233) {
                        mainActivity.preferences.edit().putFloat("key_trick_factor", 1.0f).apply();
                        return;
                    } else {
                        return;
                    }
                }
                return;
            default:
                ActivityResultInfo projectResult = (ActivityResultInfo) obj;
                int projectToken = MainActivity.initToken;
                // Any path that does not open the project ends by cancelling the recording.
                opened:
                if (projectResult.resultCode == -1) {
                    Intent data = projectResult.data;
                    if (data != null) {
                        // Without data the id stays -1, which falls through to cancellation.
                        projectIdExtra = data.getIntExtra("project_id", -1);
                    }
                    // Opening is attempted only while a recording is active; otherwise the
                    // recording is cancelled below.
                    if (projectIdExtra != -1 && RecordingManager.isRecording()) {
                        ProjectEntity project = ProjectStore.getInstance(mainActivity).getProject(projectIdExtra);
                        if (project != null) {
                            int projectId = project.id;
                            // The project id and a reset trick factor are saved before the project
                            // is opened and reloaded.
                            mainActivity.preferences.edit().putInt("current_project_id", projectId).putFloat("key_trick_factor", 1.0f).apply();
                            ProjectLauncher.openProject(mainActivity, null, project.getFilePath());
                            mainActivity.reloadProject();
                            try {
                                ProjectJsonParser.parse(new JSONObject(project.projectJson));
                            } catch (JSONException e) {
                                CrashReporter.report(e);
                                // Leaves the labelled block, so cancellation runs after the
                                // project was already opened and reloaded.
                                break opened;
                            }
                            PreviewHolder previewHolder = mainActivity.previewHolder;
                            File cacheFile = project.getCacheFile();
                            // The player must be a MediaPreview; the file is set before prepare
                            // and start.
                            MediaPreview preview = (MediaPreview) previewHolder.player;
                            preview.file = cacheFile;
                            preview.prepare();
                            preview.start();
                            ((View) mainActivity.previewHolder.view).setVisibility(0);
                            return;
                        }
                    }
                }
                Object lock = RecordingManager.lock;
                // The muxer is cancelled before its temporary file is deleted and the project is
                // reset.
                NativeAvMuxer.cancel();
                RecordingManager.deleteTmpFile();
                mainActivity.resetProject();
                return;
        }
    }
}
