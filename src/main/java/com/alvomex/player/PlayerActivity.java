/*
 * Plays a video file named in the launch extras and, when the file belongs to a stored project,
 * offers project controls such as continuing the recording and deleting the last fragment.
 * onCreate resolves the project and wires the views to separate listener classes. onStart creates
 * a VideoLoadTask set to start paused, startPlayback plays or prepares a new load, and onStop
 * cancels the task, closes dialogs and releases the playback. Because the listeners live in other
 * classes, static accessors read and change this activity's private fields. The fragment removal
 * callbacks show a blocking spinner, then reload the project or drop the load task and playback.
 */
package com.alvomex.player;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alvomex.R;

import java.io.File;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import unnamed.AppLogger;
import unnamed.BaseActivity;
import unnamed.BaseRecorder;
import unnamed.ContinueRecordingClickListener;
import unnamed.DeleteFragmentClickListener;
import unnamed.FastForwardClickListener;
import unnamed.FragmentRemovalDialog;
import unnamed.GalleryClickListener;
import unnamed.PlayPauseClickListener;
import unnamed.PlaybackCallback;
import unnamed.PlayerCallbacks;
import unnamed.PlayerPlaybackCallback;
import unnamed.Project;
import unnamed.ProjectNameClickListener;
import unnamed.ProjectStore;
import unnamed.Recorder;
import unnamed.RewindClickListener;
import unnamed.SeekBarListener;
import unnamed.TimeFormatter;
import unnamed.VideoLoadTask;
import unnamed.VideoPlayback;

public class PlayerActivity extends BaseActivity implements PlayerCallbacks
{
    private static final String TAG = PlayerActivity.class.getSimpleName();

    private String filePath;

    public ImageButton movieGalleryButton;

    private TextView projectNameView;
    public ImageButton playPauseButton = null;
    private ImageButton rewindButton;
    private ImageButton fastForwardButton;
    private TextView playPositionView;
    private TextView playDurationView;
    private Button continueRecButton;
    private Button deleteLastFragmentButton;
    private View seekBarHolder;
    private SeekBar seekBar;

    public AVIImageView frameView = null;

    /**
     * Public so the load task and listener classes can use them; playback is null whenever nothing
     * is loaded, since onStop and the removal callbacks reset it, and several methods treat null
     * that way.
     */
    public PlaybackCallback controller = null;
    public VideoPlayback playback = null;
    private VideoLoadTask loadTask;
    private Recorder recorder = null;
    /**
     * Read from the started_from_main extra in onCreate.
     */
    public boolean startedFromMain = false;

    private ProgressDialog progressDialog;

    private AlertDialog errorDialog;
    private AlertDialog confirmDialog;
    private FragmentRemovalDialog removingDialog;

    private boolean playing = false; // Flag is true when playback is active
    /**
     * Set through setResumeNeeded; the next startPlayback clears it and stops the current playback
     * before calling play on it.
     */
    private boolean resumeNeeded = false;

    private TimeFormatter timeFormatter = new TimeFormatter();

    private ProjectStore projectStore;
    private Project project;
    /**
     * Set in onDestroy; the removal callbacks skip dismissing their dialog once it is true.
     */
    private boolean destroyed = false;
    private boolean isReady = false;

    private View.OnClickListener continueRecListener = new ContinueRecordingClickListener(this);

    private View.OnClickListener galleryListener = new GalleryClickListener(this);

    private View.OnClickListener deleteListener = new DeleteFragmentClickListener(this);
    /**
     * Project name view on click listener
     */
    private View.OnClickListener projectNameListener = new ProjectNameClickListener(this);

    /**
     * Each setter returns the value just stored, so a caller can assign and use it in one
     * expression.
     */
    public static Recorder setRecorder(final PlayerActivity activity, final Recorder recorder) {
        activity.recorder = recorder;
        return activity.recorder;
    }

    public static AlertDialog setErrorDialog(final PlayerActivity activity, final AlertDialog dialog) {
        activity.errorDialog = dialog;
        return activity.errorDialog;
    }

    public static ProgressDialog setProgressDialog(final PlayerActivity activity, final ProgressDialog progressDialog) {
        activity.progressDialog = progressDialog;
        return activity.progressDialog;
    }

    public static boolean setResumeNeeded(final PlayerActivity activity) {
        activity.resumeNeeded = true;
        return activity.resumeNeeded;
    }

    public static AlertDialog setConfirmDialog(final PlayerActivity activity, final AlertDialog confirmDialog) {
        activity.confirmDialog = confirmDialog;
        return activity.confirmDialog;
    }

    public static void showControls(final PlayerActivity activity) {
        activity.showPlayerControls();
    }

    public static void resetPlayback(final PlayerActivity activity) {
        activity.resetPlayButton();
    }

    public static SeekBar getSeekBar(final PlayerActivity activity) {
        return activity.seekBar;
    }

    public static Project getProject(final PlayerActivity activity) {
        return activity.project;
    }

    public static boolean isPlaying(final PlayerActivity activity) {
        return activity.playing;
    }

    /**
     * The play button is reset even when nothing is loaded; controls are shown and playback paused
     * only when a playback exists.
     */
    public static void pausePlayback(final PlayerActivity activity) {
        activity.resetPlayButton();

        if (activity.playback != null) {
            activity.showPlayerControls();
            activity.playback.pause();
        }
    }

    /**
     * Start playback when start is clicked
     */
    public static void startPlayback(final PlayerActivity activity) {
        // The file is checked on every start, so a file removed since onCreate only shows a toast.
        if (activity.filePath != null && new File(activity.filePath).exists()) {
            activity.playing = true;
            activity.playPauseButton.setImageResource(R.drawable.pause);

            // With no playback yet, a fresh load task is created set to start playing; nothing
            // below runs in that case, since both remaining blocks need a playback.
            if (activity.playback == null) {
                activity.loadTask = new VideoLoadTask(activity, activity.filePath);
                activity.loadTask.startPaused = false;
            }

            // The flag is cleared even when there is no playback to stop.
            if (activity.resumeNeeded) {
                activity.resumeNeeded = false;
                if (activity.playback != null) activity.playback.stop();
            }

            if (activity.playback != null) {
                // Overlay controls are hidden while playing; showPlayerControls brings them back
                // on pause.
                activity.projectNameView.setVisibility(View.INVISIBLE);
                activity.continueRecButton.setVisibility(View.INVISIBLE);
                activity.deleteLastFragmentButton.setVisibility(View.INVISIBLE);
                activity.movieGalleryButton.setVisibility(View.INVISIBLE);

                activity.playback.play();
            }
        }
        else {
            Toast.makeText(activity, "File doesn't exist!", Toast.LENGTH_SHORT).show();
        }
    }

    public static ImageButton getRewindButton(final PlayerActivity activity) {
        return activity.rewindButton;
    }

    public static ImageButton getFastForwardButton(final PlayerActivity activity) {
        return activity.fastForwardButton;
    }

    public static TimeFormatter getTimeFormatter(final PlayerActivity activity) {
        return activity.timeFormatter;
    }

    public static TextView getPlayPositionView(final PlayerActivity activity) {
        return activity.playPositionView;
    }

    public static String getFilePath(final PlayerActivity activity) {
        return activity.filePath;
    }

    public static Recorder getRecorder(final PlayerActivity activity) {
        return activity.recorder;
    }

    public static ProjectStore getProjectStore(final PlayerActivity activity) {
        return activity.projectStore;
    }

    public static void refreshProjectName(final PlayerActivity activity) {
        activity.updateProjectName();
    }

    public static ProgressDialog getProgressDialog(final PlayerActivity activity) {
        return activity.progressDialog;
    }

    @Override // Activity
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        destroyed = false;

        Window window = getWindow();
        // Keeps the screen on during playback and marks the window as a media window.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_MEDIA);
        // Fullscreen layout flags are set from Jelly Bean on; immersive sticky is added only from
        // KitKat.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            int flags;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_FULLSCREEN;
            } else {
                flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_FULLSCREEN;
            }

            getWindow().getDecorView().setSystemUiVisibility(flags);
        }

        setContentView(R.layout.avi_player);

        Bundle bundle = getIntent().getExtras();

        // The extras bundle is read without a null check; a missing fileName is handled just
        // below.
        filePath = bundle.getString("fileName");

        startedFromMain = bundle.getBoolean("started_from_main");

        // new File(null) would throw NullPointerException, so a missing name goes through the
        // existence check below instead.
        if (filePath == null) filePath = "";

        File file = new File(filePath);

        // finish() does not end onCreate, so all view setup sits in the else branch and is skipped
        // for a missing file.
        if (!file.exists()) {
            String msg = "File \"" + filePath + "\" doesn't exist";

            AppLogger.log(Log.ERROR, TAG, msg);
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
            finish();
        }
        else {
            projectStore = ProjectStore.getInstance(this);

            try {
                project = projectStore.getProjectForFile(file);
            }
            catch (SQLException e) {
                // The database file's existence and read/write permissions are logged with the
                // exception before the activity closes.
                project = null;

                File dbFile = new File(ProjectStore.databasePath);
                String dbInfo = "db file exists: " + dbFile.exists() + " can read: " + dbFile.canRead() + " can write: " + dbFile.canWrite();

                AppLogger.log(Log.ERROR, TAG, e.getMessage());
                AppLogger.log(Log.ERROR, TAG, dbInfo);
                AppLogger.logException(e);

                Toast.makeText(this, "Couldn't open project due to a database error.", Toast.LENGTH_LONG).show();
                finish();

                return;
            }

            // A stored project with no fragments closes the activity; a file with no project goes
            // on as a plain video.
            if (project != null && project.fragments.isEmpty()) {
                Toast.makeText(this, "Invalid (empty) project, you should delete it.", Toast.LENGTH_LONG).show();
                finish();
            }
            else {
                // When the linked audio file is gone the project is dropped, so the file plays as
                // a plain video and updateControls hides the seek bar and continue button.
                if (project != null && project.audioFile != null && !new File(project.audioFile).exists()) {
                    Toast.makeText(this, "Linked MP3 file not found (did you delete it?).\nThis video cannot be resumed !", Toast.LENGTH_LONG).show();
                    project = null;
                }

                controller = new PlayerPlaybackCallback(this);

                playPauseButton = (ImageButton) findViewById(R.id.PlayPauseButton);
                // Starts disabled; alpha 190 on the 0 to 255 scale leaves the buttons slightly
                // see-through.
                playPauseButton.setEnabled(false);
                playPauseButton.setAlpha(190);
                playPauseButton.setOnClickListener(new PlayPauseClickListener(this));

                movieGalleryButton = (ImageButton) findViewById(R.id.movieGalleryButton);
                movieGalleryButton.setOnClickListener(galleryListener);
                movieGalleryButton.setAlpha(190);

                deleteLastFragmentButton = (Button) findViewById(R.id.deleteLastFragmentBtn);
                deleteLastFragmentButton.setOnClickListener(deleteListener);
                // Delete and continue start hidden and disabled; updateControls and
                // showPlayerControls turn them on for a project.
                deleteLastFragmentButton.setVisibility(View.INVISIBLE);
                deleteLastFragmentButton.setEnabled(false);

                seekBar = (SeekBar) findViewById(R.id.playerSeekBar);
                // Seek positions run from 0 to 1000, a fixed scale independent of the video
                // length.
                seekBar.setMax(1000);
                seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));

                rewindButton = (ImageButton) findViewById(R.id.playerRewButton);
                rewindButton.setOnClickListener(new RewindClickListener(this));

                fastForwardButton = (ImageButton) findViewById(R.id.playerFFButton);
                fastForwardButton.setOnClickListener(new FastForwardClickListener(this));

                playPositionView = (TextView) findViewById(R.id.playPositionView);
                playDurationView = (TextView) findViewById(R.id.playDurationView);

                continueRecButton = (Button) findViewById(R.id.continueRecBtn);
                continueRecButton.setOnClickListener(continueRecListener);
                continueRecButton.setVisibility(View.INVISIBLE);
                continueRecButton.setEnabled(false);

                projectNameView = (TextView) findViewById(R.id.projectNameView);
                projectNameView.setOnClickListener(projectNameListener);

                seekBarHolder = findViewById(R.id.playerSeekBarHolder);

                frameView = (AVIImageView) findViewById(R.id.imageView);

                updateProjectName();

                if (project != null) {
                    // Duration is cast to int and shown only when positive; otherwise the duration
                    // view keeps its layout text.
                    int length = (int) project.getDuration();

                    if (length > 0) playDurationView.setText(timeFormatter.format(length));
                }
            }
        }
    }

    /**
     * Continue needs a project with fragments and delete needs more than one, matching
     * updateControls; the name and gallery button are always shown.
     */
    private void showPlayerControls() {
        projectNameView.setVisibility(View.VISIBLE);

        if (project != null && !project.fragments.isEmpty()) {
            // Need to change visibility if project is not empty
            continueRecButton.setVisibility(View.VISIBLE);

            if (project.fragments.size() > 1) {
                deleteLastFragmentButton.setVisibility(View.VISIBLE);
            }
        }

        movieGalleryButton.setVisibility(View.VISIBLE);
    }

    // Enables and shows the controls that fit the current project
    private void updateControls() {
        // Rewind is always disabled and hidden here; fast forward and delete are enabled for two
        // or more fragments, while a single-fragment project keeps only continue.
        if (project != null) {
            seekBarHolder.setVisibility(View.VISIBLE);

            continueRecButton.setEnabled(true);
            deleteLastFragmentButton.setEnabled(true);
            rewindButton.setEnabled(false);
            fastForwardButton.setEnabled(true);

            deleteLastFragmentButton.setVisibility(View.VISIBLE);
            continueRecButton.setVisibility(View.VISIBLE);
            fastForwardButton.setVisibility(View.VISIBLE);
            rewindButton.setVisibility(View.INVISIBLE);

            if (project.fragments.size() < 2) {
                deleteLastFragmentButton.setEnabled(false);
                rewindButton.setEnabled(false);
                fastForwardButton.setEnabled(false);

                deleteLastFragmentButton.setVisibility(View.INVISIBLE);
                fastForwardButton.setVisibility(View.INVISIBLE);
                rewindButton.setVisibility(View.INVISIBLE);
            }

            if (project.fragments.isEmpty()) {
            }
        }
        else {
            // Without a project the delete button is left as is, hidden since onCreate.
            seekBarHolder.setVisibility(View.INVISIBLE);
            continueRecButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the project name, or the file name when there is no project.
     */
    private void updateProjectName() {
        // With no project and no file, the name view is left unchanged.
        if (project != null) {
            projectNameView.setText(project.name);
        }
        else {
            File f = new File(filePath);

            if (f.exists()) {
                projectNameView.setText(f.getName());
            }
        }
    }

    @Override
    public final void onRecorderAttached(final BaseRecorder recorder) {
        // The attached recorder must be a Recorder or the cast throws; it receives the project id
        // only when there is a project.
        this.recorder = (Recorder) recorder;

        if (project != null)
            this.recorder.setProjectId(project.id);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();

        // Back returns RESULT_OK with project_id -1 and a fixed recorder_action value before the
        // default handling finishes the activity.
        intent.putExtra("project_id", -1);
        intent.putExtra("recorder_action", 112233);
        setResult(RESULT_OK, intent);

        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful result for this fixed request code is passed on unchanged to this
        // activity's caller, and the activity closes.
        if (43535 == requestCode && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override //Activity
    public void onDestroy() {
        super.onDestroy();

        destroyed = true;
    }

    @Override //Activity
    public void onPause() {
        super.onPause();

        // Pausing stops the recorder and playback, drops the progress dialog and marks any pending
        // load to start paused instead of playing.
        if (recorder != null) recorder.pause();

        if (progressDialog != null) {
            if (progressDialog.isShowing()) progressDialog.dismiss();
            progressDialog = null;
        }

        if (playback != null) {
            playback.pause();
        }

        if (loadTask != null)
            loadTask.startPaused = true;
    }

    @Override // Activity
    public void onResume() {
        super.onResume();

        updateControls();

        // get() on a finished task returns at once; the value is discarded and an exception thrown
        // inside the task is only printed.
        if (loadTask != null) {
            try {
                if (loadTask.getStatus() == AsyncTask.Status.FINISHED) {
                    loadTask.get().intValue();
                }
            }
            catch (InterruptedException | ExecutionException | CancellationException exception) {
                exception.printStackTrace();
            }
        }
    }

    @Override// Activity
    public void onStop() {
        super.onStop();

        // Teardown mirrors onStart: the load task is cancelled and cleaned up, every dialog is
        // dismissed and cleared, and playback is stopped, released and nulled so the next onStart
        // builds everything again.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask.cleanup();
            loadTask = null;
        }

        if (progressDialog != null) {
            if (progressDialog.isShowing()) progressDialog.dismiss();
            progressDialog = null;
        }

        if (confirmDialog != null) {
            if (confirmDialog.isShowing()) confirmDialog.dismiss();
            confirmDialog = null;
        }

        if (errorDialog != null) {
            if (errorDialog.isShowing()) errorDialog.dismiss();
            errorDialog = null;
        }

        if (removingDialog != null) {
            if (removingDialog.isShowing()) removingDialog.dismiss();
            removingDialog = null;
        }

        if (playback != null) {
            playback.stop();
            playback.release();
            playback = null;
        }

        // Only a hint to the runtime to reclaim the objects released above.
        System.gc();
    }

    @Override// Activity
    public void onStart() {
        super.onStart();

        // Each start creates a new load task set to start paused; a missing file closes the
        // activity.
        if (filePath != null && new File(filePath).exists()) {
            System.gc();

            loadTask = new VideoLoadTask(this, filePath);
            loadTask.startPaused = true;
        }
        else {
            Toast.makeText(this, "File doesn't exist!", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void resetPlayButton() {
        // Only the flag and icon change; the playback itself is untouched.
        playing = false;

        playPauseButton.setImageResource(R.drawable.player_play);
    }

    @Override
    public final void onFragmentRemovalStarted() {
        // Spinner that cannot be cancelled, shown until one of the two removal callbacks dismisses
        // it.
        removingDialog = new FragmentRemovalDialog(this, this);
        removingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        removingDialog.setIndeterminate(true);
        removingDialog.setMessage("Removing fragment ...");
        removingDialog.setCancelable(false);
        removingDialog.show();
    }

    @Override
    public final void onFragmentRemovalFailed() {
        // On failure the load task is cleaned up and the playback reference cleared, so the next
        // startPlayback creates a new load task.
        if (loadTask != null) {
            loadTask.cleanup();
            loadTask = null;
        }

        // Dismissed only while showing and before onDestroy; otherwise the field keeps its
        // reference until onStop.
        if (removingDialog != null && removingDialog.isShowing() && !destroyed) {
            removingDialog.dismiss();
            removingDialog = null;
        }

        playback = null;
    }

    @Override
    public final void onFragmentRemoved() {
        // The project is reloaded by id so the fragment count that drives updateControls is
        // current.
        project = projectStore.getProject(project.id);
        updateControls();

        if (loadTask != null) {
            loadTask.cleanup();
            loadTask = null;
        }

        // Cleared as on failure, so the next start loads the video again.
        playback = null;

        if (removingDialog != null && removingDialog.isShowing() && !destroyed) {
            removingDialog.dismiss();
            removingDialog = null;
        }
    }
}
