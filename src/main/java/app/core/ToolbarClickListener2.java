/*
 * Handles clicks and button states for either the camera toolbar or the recorder toolbar, chosen
 * by which constructor runs and kept in mode. The same three view fields are reused: for the
 * camera toolbar they hold the toolbar container, the switch-camera button and the flashlight
 * button; for the recorder toolbar, the start/pause/cancel, stop and play buttons. requestState
 * and applyState keep state in step with the buttons, and onClick pushes new states into both
 * controllers held by the activity. Starting a recording runs storage, audio and project checks,
 * starts native encoding, undoes the start on any failure, then either begins a countdown or posts
 * the start action.
 */
package app.core;

import android.content.Intent;
import android.database.SQLException;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;

import com.alvomex.R;
import com.alvomex.av.recorder.writer.NativeAvMuxer;
import com.alvomex.ui.main.MainActivity;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONException;

public final class ToolbarClickListener2 implements View.OnClickListener {
    // 0: camera toolbar, 1: recorder toolbar
    public final int mode;
    public final MainActivity activity;
    /**
     * Both constructors set this to false and this class only reads it afterwards; it gates
     * whether the start and switch-camera buttons may be enabled.
     */
    public boolean busy;
    /**
     * Recorder mode: the start/pause/cancel ImageButton. Camera mode: the camera toolbar ViewGroup
     * itself.
     */
    public final View primaryButton;
    /**
     * Recorder mode: the stop button. Camera mode: the switch-camera button.
     */
    public final ImageView stopButton;
    /**
     * Recorder mode: the play button. Camera mode: the flashlight button.
     */
    public final ImageView playButton;
    /**
     * Last requested state; the recorder buttons react to 0, 1, 2 and 16, while other values are
     * stored without changing them.
     */
    public int state;

    /**
     * Builds the recorder toolbar; views are looked up through host, while activity is the one
     * used for clicks and state pushes.
     */
    public ToolbarClickListener2(MainActivity activity, MainActivity host) {
        this.mode = 1;
        this.activity = activity;

        View toolbar = (ViewGroup) host.findViewById(R.id.recorderToolBar);
        this.primaryButton = (ImageButton) toolbar.findViewById(R.id.recStartBtn);
        this.primaryButton.setOnClickListener(this);
        this.playButton = (ImageButton) toolbar.findViewById(R.id.recPlayBtn);
        this.playButton.setOnClickListener(this);
        this.stopButton = (ImageView) toolbar.findViewById(R.id.recStopBtn);
        this.stopButton.setOnClickListener(this);
        // state is set to 0 and applyState is called directly because requestState(0) would skip
        // an unchanged state and leave the buttons unset.
        this.state = 0;
        this.busy = false;
        this.applyState(0);
    }

    /**
     * Builds the camera toolbar; with busy false the switch-camera button starts disabled.
     */
    public ToolbarClickListener2(MainActivity activity) {
        this.mode = 0;
        this.activity = activity;
        this.busy = false;
        this.primaryButton = (ViewGroup) activity.findViewById(R.id.cameraToolbar);
        this.stopButton = (ImageView) this.primaryButton.findViewById(R.id.switchCameraBtn);
        this.stopButton.setOnClickListener(this);
        this.stopButton.setEnabled(this.busy);
        this.playButton = (ImageView) this.primaryButton.findViewById(R.id.flashlightBtn);
        this.playButton.setOnClickListener(this);
        this.state = 0;
        this.requestState(0);
    }

    /**
     * The button is enabled only when the caller asks for it and busy is true; with busy false it
     * stays disabled whatever is passed.
     */
    public void updateStopButton(boolean enabled) {
        this.stopButton.setEnabled(enabled && this.busy);
    }

    /**
     * Repeating the current state does nothing in either mode, so buttons are redrawn only on a
     * real change.
     */
    public final void requestState(int newState) {
        switch (this.mode) {
            case 0:
                if (this.state != newState) {
                    // These four states show the camera toolbar; any other value only updates
                    // state.
                    if (newState == 0 || newState == 1 || newState == 2 || newState == 16) {
                        ((ViewGroup) this.primaryButton).setVisibility(View.VISIBLE);
                    }
                    this.state = newState;
                }
                return;
            default:
                // Non-camera modes go through applyState, which needs the recorder-toolbar field
                // types.
                if (this.state != newState) {
                    this.applyState(newState);
                }
                return;
        }
    }

    // Shows the recorder controls for the given state (16: start countdown running)
    public void applyState(int newState) {
        // Valid only for the recorder toolbar, where these fields are ImageButtons; requestState
        // reaches here only when mode is not 0.
        ImageView play = (ImageButton) this.playButton;
        ImageButton start = (ImageButton) this.primaryButton;
        // Stored before the switch so that unknown states are still recorded even though the
        // default branch changes no button.
        this.state = newState;
        ImageView stop = this.stopButton;
        switch (newState) {
            // The only state that shows the play and stop buttons next to the start icon.
            case 1:
                start.setImageResource(R.drawable.btn_rec_start);
                start.setEnabled(!this.busy);
                start.setVisibility(View.VISIBLE);
                play.setVisibility(View.VISIBLE);
                stop.setVisibility(View.VISIBLE);
                return;
            // The pause button stays enabled whatever busy holds, so recording can always be
            // paused.
            case 2:
                start.setImageResource(R.drawable.btn_rec_pause);
                start.setEnabled(true);
                start.setVisibility(View.VISIBLE);
                play.setVisibility(View.INVISIBLE);
                stop.setVisibility(View.INVISIBLE);
                return;
            case 16:
                start.setImageResource(R.drawable.btn_rec_cancel);
                start.setEnabled(!this.busy);
                start.setVisibility(View.VISIBLE);
                play.setVisibility(View.INVISIBLE);
                stop.setVisibility(View.INVISIBLE);
                return;
            case 0:
                start.setImageResource(R.drawable.btn_rec_start);
                start.setEnabled(!this.busy);
                start.setVisibility(View.VISIBLE);
                play.setVisibility(View.INVISIBLE);
                stop.setVisibility(View.INVISIBLE);
                return;
            default:
                return;
        }
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0: {
                Lifecycle lifecycle = this.activity.getLifecycle();
                // Clicks count only while the activity is at least RESUMED and not finishing.
                if (lifecycle.getCurrentState().compareTo(Lifecycle.State.RESUMED) >= 0 && !this.activity.isFinishing()) {
                    int id = view.getId();
                    if (id == R.id.switchCameraBtn) {
                        if (lifecycle.getCurrentState().compareTo(Lifecycle.State.STARTED) >= 0
                                && !this.activity.isFinishing()) {
                            // True only when a recording is active and its recorders are not
                            // ready; for example isRecording true with areRecordersReady false
                            // gives true, while no recording gives false.
                            boolean whileRecording = true;
                            if (!RecordingManager.isRecording() || RecordingManager.areRecordersReady()) {
                                whileRecording = false;
                            }
                            CameraSwitchCallback callback = new CameraSwitchCallback(this.activity, whileRecording);
                            // Disables the switch-camera button on the activity's camera
                            // controller before the switch is queued.
                            this.activity.cameraButtonController.updateStopButton(false);
                            // During such a recording the switch waits for a pause: togglePause
                            // runs only when the manager is busy, and the switch is posted only if
                            // the recorders report ready afterwards; otherwise nothing is queued.
                            if (whileRecording) {
                                if (RecordingManager.isRecording()) {
                                    if (RecordingManager.isBusy()) {
                                        RecordingManager.togglePause();
                                        if (RecordingManager.areRecordersReady()) {
                                            this.activity.resetRecordingUi();
                                            CameraController camera = this.activity.cameraController;
                                            camera.cameraHandler.post(new DeferredTaskRunnable(camera, callback, 0));
                                        }
                                    }
                                } else {
                                    // No recording is active any more by this point, so the UI
                                    // returns to idle instead of switching.
                                    this.activity.showIdleState();
                                }
                            } else {
                                CameraController camera = this.activity.cameraController;
                                // Posted to the camera's handler so the switch runs there rather
                                // than inside the click.
                                camera.cameraHandler.post(new DeferredTaskRunnable(camera, callback, 0));
                            }
                        }
                    } else if (id == R.id.flashlightBtn) {
                        CameraController camera = this.activity.cameraController;
                        if (camera != null) {
                            // 2 is the command code this button sends; the UI is refreshed right
                            // after posting.
                            camera.cameraHandler.post(new CameraCommandRunnable(camera, 2));
                            this.activity.updateUiState();
                        }
                    }
                }
                return;
            }
            default: {
                int id = view.getId();
                if (id == R.id.recStartBtn) {
                    // A click during the countdown cancels it. The next state is 0 without a
                    // recording, 1 when recording with ready recorders, and 2 when recording
                    // without them, and both controllers receive it.
                    if (this.state == 16) {
                        this.activity.refreshStartDelay();
                        int nextState = 2;
                        if (RecordingManager.isRecording()) {
                            if (RecordingManager.areRecordersReady()) {
                                nextState = 1;
                            }
                        } else {
                            nextState = 0;
                        }
                        this.activity.effectButtonController.requestState(nextState);
                        this.activity.cameraButtonController.requestState(nextState);
                    } else if (this.activity.isResumed && !this.activity.isStopped) {
                        EffectSelection selector = this.activity.effectSelection;
                        // A locked effect makes the click do nothing, with no message.
                        if (!((EffectSpec) EffectsCatalog.EFFECTS.get(selector.selectedIndex)).isLocked()) {
                            StorageManager2 storage = StorageManager2.getInstance(this.activity);
                            File outputFile = storage.getStorageDir();
                            File primaryDir = storage.defaultDir;
                            // The default directory must be writable as well as the chosen output
                            // location.
                            if (!primaryDir.canWrite()) {
                                Toast.makeText(this.activity,
                                        this.activity.getString(R.string.primary_storage_na_text2, primaryDir), 1)
                                        .show();
                            } else if (!outputFile.canWrite()) {
                                Toast.makeText(this.activity,
                                        this.activity.getString(R.string.storage_location_na_text4,
                                                outputFile.getParent()),
                                        1).show();
                            } else {
                                long freeSpace = outputFile.getFreeSpace();
                                // 104857600 bytes is 100 MiB: below it the start is refused; below
                                // 314572800 bytes (300 MiB) a warning is shown but the start goes
                                // on.
                                if (freeSpace < 104857600L) {
                                    Toast.makeText(this.activity, R.string.err_no_free_space, Toast.LENGTH_LONG).show();
                                } else {
                                    if (freeSpace < 314572800L) {
                                        Toast.makeText(this.activity, R.string.warn_low_free_space, Toast.LENGTH_LONG).show();
                                    }

                                    // An enabled audio track must have a stored path to an
                                    // existing file; without a track the microphone permission is
                                    // required instead.
                                    if (PrefsHelper.isAudioTrackEnabled(this.activity.prefs)) {
                                        String trackPath = this.activity.prefs.getString("key_audio_track_path", null);
                                        if (trackPath == null) {
                                            Toast.makeText(this.activity, R.string.err_invalid_audio_uri, Toast.LENGTH_LONG).show();
                                            return;
                                        }

                                        if (!new File(trackPath).exists()) {
                                            Toast.makeText(this.activity,
                                                    this.activity.getString(R.string.err_audio_track_not_found,
                                                            trackPath),
                                                    1).show();
                                            return;
                                        }
                                    } else if (ContextCompat.checkSelfPermission(this.activity,
                                            "android.permission.RECORD_AUDIO") != 0) {
                                        Toast.makeText(this.activity, "Missing audio recording (mic) permission!", Toast.LENGTH_LONG)
                                                .show();
                                        return;
                                    }

                                    // A new project is created and encoding started only when
                                    // nothing is recording; otherwise the click falls through to
                                    // the pause and countdown logic below.
                                    if (!RecordingManager.isRecording()) {
                                        MediaClip clip = null;
                                        // Stays false unless every step succeeds, which drives the
                                        // rollback in finally.
                                        boolean started = false;
                                        try {
                                            // lets the compiler accept the FileNotFoundException handler below
                                            if (false) {
                                                throw (FileNotFoundException) null;
                                            }
                                            clip = this.activity.createProject();
                                            // A negative id means the database row was not
                                            // created; started stays false so the rollback still
                                            // runs.
                                            if (clip.id < 0) {
                                                Toast.makeText(this.activity, R.string.err_db_create_new_entry, Toast.LENGTH_SHORT)
                                                        .show();
                                            } else {
                                                // The trick factor is read from preferences only
                                                // with an audio track enabled; otherwise it stays
                                                // 1.0.
                                                float trickFactor = 1.0F;
                                                if (PrefsHelper.isAudioTrackEnabled(this.activity.prefs)) {
                                                    trickFactor = this.activity.prefs.getFloat("key_trick_factor",
                                                            1.0F);
                                                }

                                                String videoSize = this.activity.prefs.getString(
                                                        this.activity.getString(R.string.key_pref_video_size),
                                                        Integer.toString(720) + "x" + Integer.toString(480));
                                                // a malformed size aborts the start through the handlers below
                                                if (!TextUtils.isEmpty(videoSize)) {
                                                    // The parsed numbers are discarded; for example
                                                    // "1280" has no second part, so parts[1] throws and
                                                    // the Throwable handler reports
                                                    // err_init_recording_failed.
                                                    String[] parts = videoSize.split("x");
                                                    Integer.parseInt(parts[0]);
                                                    Integer.parseInt(parts[1]);
                                                }

                                                RecordingManager.startNativeEncoding(clip, trickFactor);
                                                // The project id is saved as current only after
                                                // encoding has started.
                                                this.activity.prefs.edit().putInt("current_project_id", clip.id)
                                                        .apply();
                                                started = true;
                                            }
                                        } catch (InvalidAudioTrackException e) {
                                            Logger.logError(e);
                                            Toast.makeText(this.activity,
                                                    this.activity.getString(R.string.err_invalid_audio_track), 1)
                                                    .show();
                                        } catch (FileNotFoundException e) {
                                            Logger.logError(e);
                                            Toast.makeText(this.activity,
                                                    this.activity.getString(R.string.err_audio_track_not_found,
                                                            clip.getFilePath()),
                                                    1).show();
                                        } catch (JSONException e) {
                                            Logger.logError(e);
                                            Toast.makeText(this.activity,
                                                    this.activity.getString(R.string.err_save_project_settings_failed),
                                                    1).show();
                                        } catch (SQLException e) {
                                            Logger.logError(e);
                                            Toast.makeText(this.activity,
                                                    this.activity.getString(R.string.err_db_update_failed), 1)
                                                    .show();
                                        } catch (Throwable e) {
                                            Logger.logError(e);
                                            Toast.makeText(this.activity,
                                                    this.activity.getString(R.string.err_init_recording_failed), 1)
                                                    .show();
                                        } finally {
                                            // roll back a recording that could not be started
                                            if (!started) {
                                                // stopRecording runs even when encoding never
                                                // started; the project row is deleted only when its
                                                // id is not -1.
                                                RecordingManager.stopRecording();
                                                if (clip != null && clip.id != -1) {
                                                    ProjectStore store = ProjectStore.getInstance(this.activity);
                                                    store.deleteProject(clip.id);
                                                }
                                            }
                                        }
                                    }

                                    // Runs for a fresh start and for a recording already in
                                    // progress; finally refreshes the UI even if something here
                                    // throws.
                                    try {
                                        if (RecordingManager.isRecording()) {
                                            // A countdown is possible only with ready recorders.
                                            if (RecordingManager.areRecordersReady()) {
                                                String disabled = this.activity
                                                        .getString(R.string.startTimerValue_Disabled);
                                                String delayValue = this.activity.prefs.getString("key_rec_start_delay",
                                                        disabled);
                                                int startDelay = 0;
                                                // The disabled label acts as the "no delay" value;
                                                // any other text that does not parse as an integer
                                                // also leaves the delay at 0.
                                                if (!disabled.equals(delayValue)) {
                                                    try {
                                                        startDelay = Integer.parseInt(delayValue);
                                                    } catch (Exception e) {
                                                    }
                                                }

                                                // For example a stored "5" puts both controllers
                                                // into state 16 and starts a five-unit countdown; 0
                                                // or less starts at once.
                                                if (startDelay > 0) {
                                                    this.activity.effectButtonController.requestState(16);
                                                    this.activity.cameraButtonController.requestState(16);
                                                    this.activity.startCountdown(startDelay);
                                                } else {
                                                    // Without a delay, ViewAction 8 is posted to the
                                                    // camera controller's main handler.
                                                    this.activity.cameraController.mainHandler.post(new ViewAction(8, this.activity));
                                                }
                                            } else {
                                                // While the recorders run, the button (showing
                                                // pause) cancels any countdown and pauses.
                                                this.activity.refreshStartDelay();
                                                this.activity.stopRecordingIfActive();
                                            }
                                        }
                                    } finally {
                                        this.activity.updateUiState();
                                    }
                                }
                            }
                        }
                    }
                } else if (id == R.id.recStopBtn) {
                    // Stop cancels the native muxer, stops recording, returns the UI to idle and
                    // opens HelperActivity.
                    NativeAvMuxer.cancel();
                    RecordingManager.stopRecording();
                    this.activity.showIdleState();
                    this.activity.startActivity(new Intent(this.activity, MainActivity.HelperActivity.class));
                } else if (id == R.id.recPlayBtn) {
                    // Play opens the player for the current project.
                    MainActivity.openPlayerForCurrentProject(this.activity);
                }
                return;
            }
        }
    }
}
