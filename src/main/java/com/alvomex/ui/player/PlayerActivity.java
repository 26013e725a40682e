/*
 * Plays a recorded clip file, either alone or as the cache file of a stored MediaClip project, and
 * offers trimming, renaming, sharing and handing back to the recorder to resume. onCreate resolves
 * the project and file and wires the controls; onStart builds a fresh PlaySession through
 * preparePlayer, and onStop, onDestroy and reopenPlayer tear it down through releasePlayer. While
 * playing, progressTask is posted on the seek bar to keep the time labels and seek bar current.
 * refreshUi recomputes every control's state from isPlaying, currentPosition and the project.
 * Trimming runs in a headless TrimFragment kept by tag, with confirmation dialogs whose results
 * arrive through fragment result listeners.
 */
package com.alvomex.ui.player;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.TooltipCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alvomex.R;
import com.alvomex.ui.projectlist.ProjectListActivity;
import com.alvomex.ui.settings.SettingsActivity;
import com.alvomex.ui.share.ShareListActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.core.ActivityMarker;
import app.core.DialogFactory;
import app.core.EmptyMarker;
import app.core.Fragment;
import app.core.LoadingCancelListener;
import app.core.Logger;
import app.core.TrimCallbacks;
import app.core.MediaClip;
import app.core.PermissionSets;
import app.core.PlaySession;
import app.core.Playback;
import app.core.PlayerClickListener;
import app.core.PlayerErrorListener;
import app.core.PlayerEventReceiver;
import app.core.PlayerResultCallback;
import app.core.PlayerSeekListener;
import app.core.PlayerTask;
import app.core.PlayerUiListener;
import app.core.PrepareTask;
import app.core.PreparedListener;
import app.core.ProgressDialogFragment;
import app.core.ProjectStore;
import app.core.ReaderThread;
import app.core.SurfaceRenderThread;
import app.core.TextInputDialog;
import app.core.TimeFormatter;
import app.core.TrimFragment;

public class PlayerActivity extends AppCompatActivity implements TrimCallbacks, EmptyMarker, ActivityMarker {

    /**
     * Static so it outlives the instance: onDestroy records whether the destroy was a
     * configuration change, and the next onCreate reads it to decide whether restored trim dialogs
     * are stale.
     */
    public static boolean wasChangingConfigurations = false;

    public String filePath;
    public PlaySession playSession = null;
    public boolean destroyed = false;
    public boolean startedFromMain = false;

    public MediaClip project = null;
    public ProjectStore projectDb;
    public SurfaceView surfaceView = null;
    public TrimFragment trimTask;
    public SeekBar seekBar;
    public View resumeRecButton;
    public final TimeFormatter timeFormatter = new TimeFormatter(23);
    /**
     * The integer tells the shared PlayerClickListener class which control it serves; 0 is wired
     * to both play/pause buttons, 1 to previous and 2 to next in onCreate.
     */
    public final PlayerClickListener playPauseListener = new PlayerClickListener(this, 0);
    /**
     * Both PlayerTask runnables are posted on the seek bar, which is why releasePlayer and the
     * pause paths remove them from the seek bar.
     */
    public final PlayerTask hideRunnable = new PlayerTask(this, 0);
    public boolean pendingStart = false;
    public final PlayerSeekListener seekListener = new PlayerSeekListener(this);
    public final PlayerClickListener prevListener = new PlayerClickListener(this, 1);
    public final PlayerClickListener nextListener = new PlayerClickListener(this, 2);
    public final boolean enabled = true;
    public ImageButton playPauseButton;
    public ImageButton pauseButton;
    public View seekBarHolder;
    public View controlsBar;
    public ImageButton nextButton;
    public ImageButton prevButton;
    public ImageButton endMarkerButton;
    public TextView currentTimeText;
    public TextView timeText;
    public PlayerEventReceiver receiver;
    public final PlayerTask progressTask = new PlayerTask(this, 1);
    /**
     * Registered while the field is initialised because AndroidX requires result launchers to be
     * registered before the activity is started.
     */
    public final ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new PlayerResultCallback(this));
    public ProgressDialog loadingDialog;

    public PlayerActivity() {
        super();
    }

    /**
     * Safe to call repeatedly; the field is cleared so a later preparePlayer always gets a new
     * dialog.
     */
    public final void dismissLoading() {
        if (this.loadingDialog != null) {
            if (this.loadingDialog.isShowing()) {
                this.loadingDialog.dismiss();
            }

            this.loadingDialog = null;
        }
    }

    /**
     * Tears down the current session and builds a new one; the project is read again by id first
     * so its fragments and length match what is stored now. If the project is no longer found the
     * field becomes null and playback continues as a plain file.
     */
    public final void reopenPlayer(final boolean autoPlay) {
        releasePlayer();
        if (this.project != null) {
            this.project = this.projectDb.getProject(this.project.id);
        }
        preparePlayer(autoPlay);
    }

    /**
     * Returns the presentation time of the last frame the render thread showed, or 0 when no
     * session, playback or render thread exists yet.
     */
    public final long currentPosition() {
        long result = 0;
        if (this.playSession != null) {
            final Playback playback = this.playSession.playback;
            if (playback != null) {
                final SurfaceRenderThread renderThread = playback.renderThread;
                result = renderThread != null ? renderThread.lastPresentTime : 0;
            }
        }
        return result;
    }

    /**
     * A project's own length takes priority over the file; otherwise the reader's duration is
     * used, or the decoder's file duration if no reader exists, read under the playback lock.
     * Negative results (for example an unknown duration) are clamped to 0 so callers can divide
     * and compare safely.
     */
    public final long getDuration() {
        long length = 0;
        if (this.project != null) {
            length = this.project.getLength();
        } else if (this.playSession != null) {
            final Playback playback = this.playSession.playback;
            if (playback != null) {
                synchronized (playback) {
                    final ReaderThread player = playback.player;
                    if (player == null) {
                        length = playback.decoder.getFileDuration();
                    } else {
                        length = player.getDuration();
                    }
                }
            }
        }

        if (length < 0) {
            length = 0;
        }

        return length;
    }

    /**
     * Hands the project back to the caller for further recording instead of recording here: it
     * validates project, soundtrack, storage and free space, then finishes with RESULT_OK and an
     * intent carrying the project id and the position to continue from. Any failed check only
     * shows a toast and keeps the player open.
     */
    public final void resumeRecording() {
        boolean doClose;

        if (this.project == null) {
            Toast.makeText(this, this.getString(R.string.err_no_project), Toast.LENGTH_LONG).show();

            doClose = false;
        } else {
            doClose = true;
            // A project whose soundtrack path is set but whose file is gone cannot be resumed.
            if (!TextUtils.isEmpty(this.project.getFilePath()) && !new File(this.project.getFilePath()).exists()) {
                Toast.makeText(this, this.getString(R.string.err_no_soundtrack), Toast.LENGTH_LONG).show();
                doClose = false;
            }
        }

        if (doClose) {
            final File cacheFile = new File(this.filePath);
            if (!cacheFile.canWrite()) {
                Toast.makeText(this, this.getString(R.string.storage_location_na_text2), Toast.LENGTH_LONG).show();
                return;
            }
            final long freeSpace = cacheFile.getFreeSpace();
            // 104857600 bytes is 100 MiB; once the cache file's current size is subtracted, that
            // much must still be free. Example: 350 MiB free with a 200 MiB file leaves 150 MiB,
            // so the check passes; a 260 MiB file leaves 90 MiB and resuming is refused.
            if (freeSpace - cacheFile.length() <= 104857600) {
                Toast.makeText(this, this.getString(R.string.err_no_free_space), Toast.LENGTH_LONG).show();
                return;
            }
            // Below 314572800 bytes (300 MiB) free, resuming still proceeds but with a warning.
            if (freeSpace < 314572800) {
                Toast.makeText(this, this.getString(R.string.warn_low_free_space), Toast.LENGTH_LONG).show();
            }
        }

        long offset = 0;
        if (doClose) {
            final ArrayList<Fragment> fr = this.project.fragments;
            if (! fr.isEmpty()) {
                // Recording resumes one past the last fragment's end; a last fragment ending at
                // 4799 gives an offset of 4800, while an empty fragment list keeps 0.
                offset = fr.get(fr.size() - 1).end + 1L;
            }
        }

        if (doClose) {
            final Intent intentRes = new Intent();
            intentRes.putExtra("recorder_action", 445566);
            if (this.project != null) {
                intentRes.putExtra("project_id", this.project.id);
                intentRes.putExtra("open_from_audio_frame", offset);
            }
            this.setResult(RESULT_OK, intentRes);
            finish();
            return;
        }
    }

    /**
     * Any older "confirm_trim_end" dialog is dismissed first so only one is ever showing; the
     * user's answer comes back through the fragment result listener registered under the same key
     * in onCreate.
     */
    public final void showTrimEndDialog() {
        final FragmentManager fm = this.getSupportFragmentManager();
        {
            final DialogFragment dlg = (DialogFragment) fm.findFragmentByTag("confirm_trim_end");
            if (dlg != null) {
                dlg.dismiss();
            }
        }
        final DialogFragment dlg = DialogFactory.create("confirm_trim_end", 0,
                R.string.trim_end_at, R.string.btn_trim, R.string.cancel);
        dlg.show(fm, "confirm_trim_end");
    }

    public final boolean isPlaying() {
        final boolean result = (this.playSession != null) && this.playSession.isPlaying();
        return result;
    }

    /**
     * Despite the name this only starts playback: an already playing session makes it return at
     * once, and pausing is handled elsewhere.
     */
    public final void togglePlayback() {
        if (this.isPlaying()) {
            return;
        }

        if (this.playSession != null) {
            final Playback playback = this.playSession.playback;
            int state;
            if (playback != null) {
                synchronized (playback) {
                    // The state is read under the playback's lock because the playback's threads
                    // can change it.
                    state = playback.state;
                }

            } else {
                state = this.playSession.state;
            }
            // In state 10 the existing playback cannot simply start again, so the player is
            // rebuilt with autoplay on.
            final boolean b = state == 10;
            if (b) {
                reopenPlayer(true);
                return;
            }

            final Playback current = this.playSession.playback;
            if (current != null) {
                current.start();
            }

            // Removing before posting keeps a single progress update chain running however often
            // playback is started.
            this.seekBar.removeCallbacks(this.progressTask);
            this.seekBar.post(this.progressTask);
        }

        refreshUi();
    }

    /**
     * Stops the refresh runnables before the playback so they cannot touch a released player, then
     * detaches the activity's listeners and surface holder from the session. A prepare task is
     * cancelled without interruption, and only while RUNNING; a task in another status is left in
     * place. The session object itself stays in the field.
     */
    public final void releasePlayer() {
        if (this.playSession != null) {
            this.seekBar.removeCallbacks(this.progressTask);
            this.seekBar.removeCallbacks(this.hideRunnable);
            final PlaySession session = this.playSession;
            final Playback playback = session.playback;
            if (playback != null) {
                playback.stop();
                session.playback.release();
                session.playback = null;
            }
            session.state = 9;
            session.errorListener = null;
            session.uiListener = null;
            session.preparedListener = null;
            session.surfaceHolder = null;
            final AsyncTask task = session.prepareTask;
            if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
                session.prepareTask.cancel(false);
                session.prepareTask = null;
            }
        }

        dismissLoading();
    }

    /**
     * Shows a cancelable loading dialog, builds a new PlaySession for filePath, points it at the
     * surface holder, attaches the prepared, UI and error listeners, then starts a PrepareTask on
     * the thread-pool executor with the path. The play flag travels in PreparedListener and
     * decides whether playback starts automatically once preparation finishes.
     */
    public final void preparePlayer(final boolean play) {
        this.loadingDialog = ProgressDialog.show(this, null, this.getString(R.string.loading), true, true, new LoadingCancelListener(2, this));
        this.playSession = new PlaySession();
        this.playSession.path = this.filePath;
        this.playSession.state = 2;
        final SurfaceView surfaceView = this.surfaceView;
        SurfaceHolder holder = null;
        if (surfaceView != null) {
            holder = surfaceView.getHolder();
        }
        this.playSession.surfaceHolder = holder;
        final Playback playback = this.playSession.playback;
        if (playback != null) {
            playback.holder = holder;
            final SurfaceRenderThread renderThread = playback.renderThread;
            if (renderThread != null) {
                renderThread.setHolder(holder);
            }
        }
        final PlaySession playSession = this.playSession;
        playSession.preparedListener = new PreparedListener(this, play);
        playSession.uiListener = new PlayerUiListener(this);
        playSession.errorListener = new PlayerErrorListener(this);
        // The state advances from 2 to 3 only after all three listeners are attached, just before
        // the background task starts.
        playSession.state = 3;
        final PlaySession playSession2 = this.playSession;
        final PlaySession.PrepareCallback logger = playSession2.logger;
        final PrepareTask monitor = new PrepareTask();
        monitor.logger = logger;
        playSession2.prepareTask = monitor;
        monitor.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, playSession2.path);
    }

    /**
     * Creates the progress dialog only if none with the "trim_progress" tag exists, so repeated
     * calls, such as after recreation, never stack dialogs.
     */
    public final void showTrimProgress() {
        final FragmentManager fm = this.getSupportFragmentManager();
        ProgressDialogFragment dlg = (ProgressDialogFragment) fm.findFragmentByTag("trim_progress");
        if (dlg == null) {
            final String message = this.getString(R.string.progress_dlg_msg_trimming);
            final ProgressDialogFragment fragment = new ProgressDialogFragment();
            final Bundle args = new Bundle();
            args.putString("msg", message);
            fragment.setArguments(args);
            dlg = fragment;
            dlg.show(fm, "trim_progress");
        }
    }

    /**
     * Each button shows the action it will perform: a pause icon while playing, a play icon
     * otherwise.
     */
    public final void updatePlayButtons() {
        final boolean playing = this.isPlaying();
        final int playImg = playing ? R.drawable.ic_pause_white_24dp : R.drawable.ic_play_white_24dp;
        final int playSmallImg = playing ? R.drawable.ic_pause_circle_outline_white_48dp : R.drawable.ic_play_circle_outline_white_48dp;
        final ImageView playButton = this.playPauseButton;
        if (playButton != null) {
            playButton.setImageResource(playSmallImg);
        }
        final ImageView pauseButton = this.pauseButton;
        if (pauseButton != null) {
            pauseButton.setImageResource(playImg);
        }
    }

    /**
     * Maps the position onto the seek bar's 0..10000 range: position 1500 of duration 6000 gives
     * 1500 * 10000 / 6000 = 2500. The total-time label is rewritten only when its formatted text
     * changed, while the current-time label is set on every call. The returned position lets the
     * posted progress task use the same value.
     */
    public final long updateProgress() {
        final long duration = this.getDuration();
        final long position = this.currentPosition();
        final ProgressBar pb = this.seekBar;
        if (pb != null) {
            pb.setProgress((int) ((double) position * pb.getMax() / duration));
            final CharSequence t1 = this.timeText.getText();
            final TimeFormatter formatter = this.timeFormatter;
            if (!formatter.format((int) duration, 1).contentEquals(t1)) {
                this.timeText.setText(formatter.format((int) duration, 1));
            }
            this.currentTimeText.setText(formatter.format((int) position, 1));
        }

        return position;
    }

    /**
     * Projects are titled by their label; a plain file by its name, or a fixed text if it no
     * longer exists.
     */
    public final void updateTitle() {
        final String title;
        if (this.project != null) {
            title = this.project.label;
        } else {
            final File cacheFile = new File(this.filePath);
            title = cacheFile.exists() ? cacheFile.getName() : "File not found";
        }
        final ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    /**
     * Editing and stepping are offered only for a paused project. Trim-end needs the position
     * strictly inside a 33-unit margin at both ends: with length 1000, positions 34 through 966
     * enable it, and 20 or 980 do not. Previous needs more than 33 from the start, next needs less
     * than length minus 33, and both require at least one fragment.
     */
    public final void updateTrimButtons() {
        boolean trimEnd = false;

        if (this.project != null && !this.isPlaying()) {
            trimEnd = true;
        }
        if (trimEnd) {
            final long mcLen = this.project.getLength() - 33;
            final long curOffset = this.currentPosition();
            if (!(curOffset < mcLen && curOffset > 33)) {
                trimEnd = false;
            }
        }
        this.endMarkerButton.setEnabled(trimEnd);

        int fCount = 0;
        boolean canNext = false;
        boolean canPrev = false;
        if (this.project != null) {
            fCount = this.project.fragments.size();
        }
        if (fCount > 0 && !this.isPlaying()) {
            final long mcLen = this.project.getLength() - 33;
            final long curOffset = this.currentPosition();
            canPrev = (curOffset > 33);
            if (curOffset < mcLen) {
                canNext = true;
            }
        }
        this.nextButton.setEnabled(canNext);
        this.prevButton.setEnabled(canPrev);
    }

    /**
     * Rebuilds every control's state from the current session, so callers just call this after any
     * change in playback or project. The window flag is added only while playing and cleared
     * otherwise.
     */
    public final void refreshUi() {
        this.updatePlayButtons();

        boolean res = false;
        if (this.project != null && !this.isPlaying()) {
            res = true;
        }
        this.resumeRecButton.setEnabled(res);

        this.updateProgress();
        this.updateTrimButtons();
        res = this.isPlaying();
        final Window w = this.getWindow();
        if (res) {
            w.addFlags(128);
        } else {
            w.clearFlags(128);
        }
    }

    @Override
    public final void onBackPressed() {
        // Leaving the screen cancels a running trim and pauses playback, stopping the progress
        // updates first so the UI shows the paused state before the activity closes.
        if (this.trimTask != null) {
            this.trimTask.cancelRunningTask();
        }
        if (this.playSession != null && this.playSession.isPlaying()) {
            final Playback playback = this.playSession.playback;
            if (playback != null) {
                playback.pause();
            }
            this.seekBar.removeCallbacks(this.progressTask);
        }
        refreshUi();
        super.onBackPressed();
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.destroyed = false;

        this.setContentView(R.layout.avi_player);

        final View decorView = this.getWindow().getDecorView();
        final int currentVisibility = decorView.getSystemUiVisibility();
        int newVisibility = currentVisibility;
        // These visibility bits are OR-ed in, and the decor view is updated only if the result
        // differs, so existing flags are kept.
        newVisibility |= 0x1000;
        newVisibility |= 0x0004;
        if (newVisibility != currentVisibility) {
            decorView.setSystemUiVisibility(newVisibility);
        }

        final Toolbar myToolbar = this.findViewById(R.id.toolbar);
        this.setSupportActionBar(myToolbar);
        final ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        // Below API 30 every permission in PermissionSets.requestablePermissions must already be
        // granted; the first missing one closes the player with a toast.
        if (Build.VERSION.SDK_INT < 30) {
            for (final String p : PermissionSets.requestablePermissions) {
                if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, R.string.toast_permission_denied, Toast.LENGTH_LONG).show();
                    this.finish();
                    return;
                }
            }
        }

        // Input is either a "project_id" extra or a "fileName" path; with no extras at all there
        // is nothing to play.
        final Bundle extras = this.getIntent().getExtras();
        if (extras == null) {
            Logger.logError(new RuntimeException("No input"));
            this.finish();
            return;
        }

        this.project = null;
        final int projectId = extras.getInt("project_id", -1);
        this.filePath = extras.getString("fileName", null);
        this.startedFromMain = extras.getBoolean("started_from_main", false);
        File cacheFile = null;
        if (!TextUtils.isEmpty(this.filePath)) {
            cacheFile = new File(this.filePath);
        }
        try {
            this.projectDb = ProjectStore.getInstance(this);
            // A valid project id wins: its cache file replaces any passed path. Without an id the
            // project is looked up by the file instead, so a plain file that belongs to a project
            // still opens as that project.
            if (projectId >= 0) {
                this.project = this.projectDb.getProject(projectId);
                if (this.project != null) {
                    cacheFile = this.project.getCacheFile();
                    this.filePath = cacheFile.getPath();
                }
            } else {
                this.project = this.projectDb.findProjectByFile(cacheFile);
            }
        } catch (final SQLException e) {
            this.project = null;
            Logger.logError(e);
            Toast.makeText(this, R.string.err_db_access_failed, Toast.LENGTH_LONG).show();
            this.finish();
            return;
        }

        // Whichever way the file was resolved it must exist; this covers a missing path, an
        // unknown project with no path, and a deleted file.
        if (cacheFile == null || !cacheFile.exists()) {
            final String m = this.getString(R.string.err_file_not_exists, this.filePath);
            Logger.logError(new RuntimeException(m));
            Toast.makeText(this, m, Toast.LENGTH_LONG).show();
            this.finish();
            return;
        }

        if (this.project != null) {
            if (this.project.fragments.isEmpty()) {
                Toast.makeText(this, R.string.empty_project_msg, Toast.LENGTH_LONG).show();
                final long len = this.project.getLength();
                final int fc = this.project.fragments.size();
            }
            // A project whose soundtrack file is missing is downgraded to plain-file playback,
            // which also hides resume and disables editing.
            if (!TextUtils.isEmpty(this.project.getFilePath()) && !new File(this.project.getFilePath()).exists()) {
                Toast.makeText(this, R.string.err_no_soundtrack, Toast.LENGTH_LONG).show();
                this.project = null;
            }
        }

        this.surfaceView = this.findViewById(R.id.surfaceView);
        final View.OnClickListener cl = this.playPauseListener;
        this.surfaceView.setWillNotDraw(true);
        final SurfaceHolder holder = this.surfaceView.getHolder();
        holder.setFormat(1);
        this.playPauseButton = this.findViewById(R.id.PlayPauseButton);
        this.playPauseButton.setOnClickListener(cl);
        this.pauseButton = this.findViewById(R.id.pause);
        this.pauseButton.setOnClickListener(cl);
        this.seekBarHolder = this.findViewById(R.id.playerSeekBarHolder);
        this.seekBar = this.findViewById(R.id.seekBar);
        // 10000 steps give the seek bar a resolution of one ten-thousandth of the duration;
        // updateProgress scales positions to this maximum.
        this.seekBar.setMax(10000);
        this.seekBar.setOnSeekBarChangeListener(this.seekListener);
        this.controlsBar = this.findViewById(R.id.mcButtonsBar);
        this.nextButton = this.findViewById(R.id.next);
        this.nextButton.setVisibility(View.VISIBLE);
        this.nextButton.setOnClickListener(this.nextListener);
        this.prevButton = this.findViewById(R.id.prev);
        this.prevButton.setVisibility(View.VISIBLE);
        this.prevButton.setOnClickListener(this.prevListener);
        ((ImageButton) this.findViewById(R.id.ffwd)).setVisibility(View.GONE);
        ((ImageButton) this.findViewById(R.id.rew)).setVisibility(View.GONE);
        this.endMarkerButton = this.findViewById(R.id.end_marker_btn);
        this.endMarkerButton.setVisibility(View.VISIBLE);
        this.endMarkerButton.setEnabled(false);
        this.endMarkerButton.setOnClickListener(v -> this.showTrimEndDialog());
        TooltipCompat.setTooltipText(this.endMarkerButton, this.getString(R.string.tooltip_btn_trim_end));
        this.currentTimeText = this.findViewById(R.id.time_current);
        this.timeText = this.findViewById(R.id.time);
        this.resumeRecButton = this.findViewById(R.id.resumeRecBtn);
        this.resumeRecButton.setOnClickListener(v -> this.resumeRecording());
        // Resuming only makes sense for a project; it stays disabled until refreshUi sees a paused
        // project.
        this.resumeRecButton.setVisibility(this.project != null ? View.VISIBLE : View.GONE);
        this.resumeRecButton.setEnabled(false);
        TooltipCompat.setTooltipText(this.resumeRecButton, this.getString(R.string.btn_resume));

        this.updateTitle();
        this.updateProgress();
        this.receiver = new PlayerEventReceiver(this);

        // When the activity comes back from saved state after something other than a configuration
        // change, restored trim progress and confirmation dialogs no longer match a running task
        // or current position, so they are dismissed.
        if (savedInstanceState != null) {
            if (!wasChangingConfigurations) {
                final List<androidx.fragment.app.Fragment> fragments = this.getSupportFragmentManager().getFragments();
                for (final androidx.fragment.app.Fragment client : fragments) {
                    final String tag = client.getTag();
                    if ("trim_progress".equals(tag) || "confirm_trim_end".equals(tag) || "confirm_trim_last".equals(tag)) {
                        final DialogFragment dlg = (DialogFragment) client;
                        dlg.dismiss();
                    }
                }
            }
        }
        final FragmentManager fm = this.getSupportFragmentManager();
        {
            // The headless TrimFragment is found by tag so that after recreation the same
            // instance, with any task it was running, is reused; only when none exists is a new
            // one added.
            this.trimTask = (TrimFragment) fm.findFragmentByTag("trimFragmentTask");
            if (this.trimTask == null) {
                this.trimTask = new TrimFragment();
                final FragmentTransaction ft = fm.beginTransaction();
                ft.add(this.trimTask, "trimFragmentTask");
                ft.commitAllowingStateLoss();
            }
        }
        {
            final AsyncTask trimTask = this.trimTask.trimTask;
            // A trim still running in the reused fragment gets its progress dialog back; otherwise
            // any left-over progress dialog is closed.
            if (trimTask != null && trimTask.getStatus() == AsyncTask.Status.RUNNING && !this.trimTask.trimTask.isCancelled()) {
                this.showTrimProgress();
            } else {
                final ProgressDialogFragment dlg = (ProgressDialogFragment) this.getSupportFragmentManager().findFragmentByTag("trim_progress");
                if (dlg != null) {
                    dlg.dismiss();
                }
            }
        }
        // All three dialog results go to PlayerResultCallback, which receives the request key to
        // tell them apart.
        fm.setFragmentResultListener("confirm_trim_end", this, new PlayerResultCallback(this));
        fm.setFragmentResultListener("confirm_trim_last", this, new PlayerResultCallback(this));
        fm.setFragmentResultListener("edit_title", this, new PlayerResultCallback(this));
    }

    @Override
    public final boolean onCreateOptionsMenu(final Menu menu) {
        ViewConfiguration.get(this).hasPermanentMenuKey();
        this.getMenuInflater().inflate(R.menu.menu_opt_player, menu);
        return true;
    }

    @Override
    public final void onDestroy() {
        // Recorded before teardown so the next onCreate knows whether this was a configuration
        // change.
        PlayerActivity.wasChangingConfigurations = this.isChangingConfigurations();
        this.destroyed = true;
        this.releasePlayer();
        if (this.receiver != null) {
            this.unregisterReceiver(this.receiver);
        }

        super.onDestroy();
        System.gc();
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        final int itId = item.getItemId();
        // Sharing needs the file on disk; the share screen receives its path under the same
        // "fileName" key this activity reads.
        if (itId == R.id.action_share) {
            if (TextUtils.isEmpty(this.filePath) || !new File(this.filePath).exists()) {
                Toast.makeText(this, this.getString(R.string.err_file_not_exists, this.filePath),
                        Toast.LENGTH_LONG).show();
            } else {
                final Intent shareList = new Intent(this, ShareListActivity.class);
                shareList.putExtra("fileName", this.filePath);
                this.startActivity(shareList);
            }
            return true;
        }
        if (itId == R.id.action_my_projects) {
            // When opened from the main screen the project list is launched for a result;
            // otherwise the caller is assumed to be that list, so the player just closes.
            if (this.startedFromMain) {
                final Intent i = new Intent(this, ProjectListActivity.class);
                this.resultLauncher.launch(i);
            } else {
                this.finish();
            }
            return true;
        }
        if (itId == R.id.action_rename) {
            final MediaClip p = this.project;
            // Renaming needs a project and a live activity; an "edit_title" dialog already in the
            // fragment manager is shown again instead of creating a second one.
            if (p != null && !this.destroyed && !this.isFinishing()) {
                final FragmentManager fm = this.getSupportFragmentManager();
                {
                    DialogFragment dlg = (TextInputDialog) fm.findFragmentByTag("edit_title");
                    if (dlg == null) {
                        final TextInputDialog input = new TextInputDialog();
                        final Bundle args = new Bundle();
                        args.putString("text_input", p.label);
                        input.setArguments(args);
                        dlg = input;
                    }
                    dlg.show(fm, "edit_title");
                }
            }
            return true;
        }
        if (itId == R.id.action_resume_rec) {
            this.resumeRecording();
            return true;
        }
        if (itId == R.id.action_delete_last) {
            final FragmentManager fm = this.getSupportFragmentManager();
            {
                // As with trim-end, an older "confirm_trim_last" dialog is dismissed before a new
                // one is shown.
                final DialogFragment dialogFragmentBase = (DialogFragment) fm.findFragmentByTag("confirm_trim_last");
                if (dialogFragmentBase != null) {
                    dialogFragmentBase.dismiss();
                }
            }
            final DialogFragment dialogFragmentBaseB = DialogFactory.create("confirm_trim_last",
                    0, R.string.trim_last_fragment, R.string.btn_trim,
                    R.string.cancel);
            dialogFragmentBaseB.show(fm, "confirm_trim_last");
            return true;
        }
        if (itId == R.id.action_trim_end) {
            this.showTrimEndDialog();
            return true;
        }
        if (itId == R.id.action_settings) {
            this.startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final boolean onPrepareOptionsMenu(final Menu menu) {
        // The edit menu group mirrors the trim buttons: usable only while paused and with a
        // project.
        final boolean enabled = !this.isPlaying() && this.project != null;
        menu.setGroupEnabled(R.id.group_edit, enabled);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public final void onStart() {
        super.onStart();

        // The file is checked again on every start because it may have been deleted while the
        // activity was stopped.
        if (TextUtils.isEmpty(this.filePath) || !new File(this.filePath).exists()) {
            Toast.makeText(this, this.getString(R.string.err_file_not_exists, this.filePath),
                    Toast.LENGTH_SHORT).show();
            this.finish();
            return;
        }

        // Each start builds a fresh session without autoplay, matching the releasePlayer call in
        // onStop.
        this.preparePlayer(false);
    }

    @Override
    public final void onStop() {
        // A running trim survives a configuration change in the retained fragment but is cancelled
        // on any other stop.
        if (!this.isChangingConfigurations() && this.trimTask != null) {
            this.trimTask.cancelRunningTask();
        }
        this.dismissLoading();
        this.releasePlayer();
        super.onStop();
    }

    @Override
    public final void onUserLeaveHint() {
        if (this.trimTask != null) {
            this.trimTask.cancelRunningTask();
        }
        // Same pause path as onBackPressed: stop progress updates and refresh controls when the
        // user leaves for another app.
        if (this.playSession != null && this.playSession.isPlaying()) {
            final Playback playback = this.playSession.playback;
            if (playback != null) {
                playback.pause();
            }
            this.seekBar.removeCallbacks(this.progressTask);
        }
        refreshUi();
        super.onUserLeaveHint();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // When the superclass cannot navigate up, this falls back to the back-press handling,
        // which also cancels trimming and pauses playback.
        final boolean minimized = super.onSupportNavigateUp();
        if (!minimized) {
            this.onBackPressed();
        }
        return minimized;
    }
}
