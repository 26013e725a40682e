/*
 * Drives the main camera-recording screen: it wires the camera preview into an effect-rendering GL
 * surface, runs an optional start countdown, and drives recording through the static
 * RecordingManager. Lifecycle callbacks carry the control flow: onCreate builds views, timers and
 * static hooks; onStart requests permissions; onResume opens the camera and restores button state;
 * onPause pauses recording; onStop ends the session and returns the UI to idle. Camera work is
 * posted to the controller's camera handler, and effect or flip changes are queued onto the GL
 * thread. Three button controllers, the status panel and the left toolbar fragment are all
 * switched between one shared set of numeric states (0, 1, 2). Several helpers read
 * RecordingManager state under its projectLock or stateLock.
 */
package com.alvomex.ui.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.media.SoundPool;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.alvomex.GarudaApplication;
import com.alvomex.av.recorder.writer.NativeAvMuxer;
import com.alvomex.renderer.VideoEffectSurfaceView;
import com.alvomex.ui.SplashActivity;
import com.alvomex.ui.appupdate.DefaultUpdateReadyObserver;
import com.alvomex.ui.player.PlayerActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.ActivityCallbacks;
import app.core.Analytics;
import app.core.AnalyticsHolder;
import app.core.AppPreferenceManager;
import app.core.BeepTimer;
import app.core.BillingManager;
import app.core.CallbackSubscriber;
import app.core.CameraController;
import app.core.CameraInfoCache;
import app.core.CameraSize;
import app.core.CameraState;
import app.core.CameraTask;
import app.core.CameraUiBridge;
import app.core.ClickHandler;
import app.core.ConstantsBase;
import app.core.Logger;
import app.core.Defaults;
import app.core.EffectRenderTask;
import app.core.EffectListAdapter;
import app.core.EffectSelection;
import app.core.EffectSpec;
import app.core.EffectsCatalog;
import app.core.FileResultListener;
import app.core.LeftSideToolbarHost;
import app.core.LeftSideToolbarFragment;
import app.core.MainActivityResultHandler;
import app.core.MediaClip;
import app.core.MessageBuilder;
import app.core.MessageHandler;
import app.core.NativeLibLoader;
import app.core.PermissionHost;
import app.core.PermissionRequestFragment;
import app.core.PermissionSets;
import app.core.PlayerController;
import app.core.PrefsHelper;
import app.core.PreviewHolder;
import app.core.ProgressOverlay;
import app.core.PreviewStartTask;
import app.core.ProjectLauncher;
import app.core.ProjectStore;
import app.core.RecordButtonController;
import app.core.RecordingManager;
import app.core.ResultDispatcher;
import app.core.ServiceHub;
import app.core.TaskRunnable;
import app.core.TimeMapper;
import app.core.TimerCallback;
import app.core.ToolbarClickListener2;
import app.core.ToolbarListener;
import app.core.ViewStateUpdater;

public final class MainActivity extends AppCompatActivity implements LeftSideToolbarHost, ToolbarListener, ActivityCallbacks, PermissionHost, SharedPreferences.OnSharedPreferenceChangeListener, FileResultListener {
   /**
    * Assigned in the static initializer below rather than at the declaration.
    */
   public static final int INITIAL_STATE;

   static {
      INITIAL_STATE = 0;
      int config = ConstantsBase.DEFAULT;
      int defaultValue = Defaults.DEFAULT_VALUE;
   }

   /**
    * Countdown timer that beeps before recording starts; built in onCreate and released in
    * onDestroy.
    */
   public BeepTimer startTimer;
   public ToolbarClickListener2 effectButtonController;
   public RecordButtonController recordButtonController;
   public ToolbarClickListener2 cameraButtonController;
   /**
    * Holds the recording-status panel views and the PlayerController that updates them while
    * recording.
    */
   public PreviewHolder recStatusController;
   /**
    * Stays null until onCreate passes its early exit checks, which is why onConfigurationChanged,
    * onPause and onDestroy test it for null first.
    */
   public CameraController cameraController = null;
   public CameraState cameraStatus;
   /**
    * Same object as RecordingManager.timeMapper, assigned in onCreate; updateToolbarHighlight
    * reads whether its items list is empty, under its lock.
    */
   public TimeMapper pendingTasks;
   public VideoEffectSurfaceView effectSurfaceView = null;
   public EffectSelection effectSelection;
   public ProgressOverlay progressOverlay;

   public SurfaceView displaySurface;
   public ViewGroup projectInfoBar;
   public TextView soundTrackLabel;
   public TextView recTimerCounter;
   public TextView projectNameLabel;
   public RecyclerView effectsRecyclerView;
   public SharedPreferences prefs;
   /**
    * Set to true in onStop and back to false in onStart and onCreate.
    */
   public boolean isStopped = false;
   public boolean isResumed = false;
   /**
    * Elapsed-realtime timestamp of the previous back press, used by onBackPressed for the
    * two-second double-press check.
    */
   public long lastBackPressTime = 0;
   public final ClickHandler surfaceClickListener = new ClickHandler(1, this);
   /**
    * Effect id last reported to analytics; -1 means nothing has been reported yet, so the next
    * notifyFilterChanged logs whatever is selected.
    */
   public int lastEffectId = -1;

   public final CameraUiBridge cameraCallback;
   public final MessageHandler stateListener;
   public final ActivityResultLauncher<Intent> playerLauncher;
   public final ActivityResultLauncher<Intent> secondaryLauncher;

   /**
    * Both result launchers are registered here, during construction; AndroidX requires
    * registerForActivityResult to be called before the activity reaches STARTED.
    */
   public MainActivity() {
      new Paint();
      this.cameraCallback = new CameraUiBridge(15, this);
      ActivityResultContracts.StartActivityForResult startContract = new ActivityResultContracts.StartActivityForResult();
      // Results from the player activity go to MainActivityResultHandler with selector 0; the
      // secondary launcher uses selector 1.
      this.playerLauncher = this.registerForActivityResult(startContract, new MainActivityResultHandler(this, 0));
      ActivityResultContracts.StartActivityForResult pickContract = new ActivityResultContracts.StartActivityForResult();
      this.secondaryLauncher = this.registerForActivityResult(pickContract, new MainActivityResultHandler(this, 1));
      this.stateListener = new MessageHandler(this);
   }

   /**
    * Reads the current project id under projectLock and opens PlayerActivity only for a positive
    * id. Whether or not the player was launched, it then cancels the muxer, stops the recording
    * session and returns the screen to idle, so the session always ends here.
    */
   public static void openPlayerForCurrentProject(MainActivity activity) {
      int projectId;
      // The recording check and the project read happen under the same lock, so the project cannot
      // be cleared between the two.
      synchronized (RecordingManager.projectLock) {
         if (RecordingManager.isRecording()) {
            projectId = RecordingManager.project.id;
         } else {
            projectId = -1;
         }
      }

      if (projectId > 0) {
         Intent intent = new Intent(activity, PlayerActivity.class);
         intent.putExtra("project_id", projectId);
         intent.putExtra("started_from_main", true);
         activity.playerLauncher.launch(intent);
      }

      NativeAvMuxer.cancel();
      RecordingManager.stopRecording();
      activity.showIdleState();
   }

   /**
    * Builds a new left toolbar fragment and adds it to the leftSideToolBarHolder container. Some
    * keys are put twice and the later put replaces the earlier one, so the final arguments are:
    * stop-timer and fast-forward enabled only when an audio track is in use, start-timer enabled,
    * and flash set from the current torch state.
    */
   public final LeftSideToolbarFragment createToolbarFragment() {
      boolean hasTrack = PrefsHelper.isAudioTrackEnabled(this.prefs);
      Bundle args = new Bundle();
      args.putBoolean("enableStopTimerBtn", true);
      args.putBoolean("enableStartTimerBtn", true);
      args.putBoolean("enableFlashBtn", true);
      args.putBoolean("enableFastForwardBtn", true);
      args.putBoolean("hideSettingsBtn", false);
      args.putBoolean("hideFlashBtn", true);
      args.putBoolean("enableStopTimerBtn", hasTrack);
      args.putBoolean("disableSettingsBtn", false);
      args.putBoolean("disableMp3Btn", false);
      args.putBoolean("enableStartTimerBtn", true);
      args.putBoolean("enableFastForwardBtn", hasTrack);
      // Requires cameraController to be non-null, so this may only run after onCreate has built
      // the controller.
      args.putBoolean("enableFlashBtn", this.cameraController.isTorchOn());
      LeftSideToolbarFragment toolbarFragment = new LeftSideToolbarFragment();
      toolbarFragment.setArguments(args);
      FragmentManager host = this.getSupportFragmentManager();
      FragmentTransaction transaction = host.beginTransaction();
      transaction.add(com.alvomex.R.id.leftSideToolBarHolder, toolbarFragment, null);
      // commit() is asynchronous, so a findFragmentById call made right after this may not see the
      // fragment yet.
      transaction.commit();
      return toolbarFragment;
   }

   /**
    * Cancels any running countdown, then shows the configured start delay. A preference value that
    * does not parse as an integer leaves the delay at 0, and showCountdown(0) hides the counter.
    */
   public final void refreshStartDelay() {
      if (this.startTimer != null) {
         this.startTimer.cancel();
      }

      String notSet = this.getString(com.alvomex.R.string.startTimerValue_Disabled);
      String prefValue = this.prefs.getString("key_rec_start_delay", notSet);
      int delay = 0;
      try {
         delay = Integer.parseInt(prefValue);
      } catch (NumberFormatException ignored) {
      }

      this.showCountdown(delay);
   }

   /**
    * Switches the active effect unless the effect is locked while a recording is busy. A new
    * selection is queued to the GL thread as an EffectRenderTask. The effect button's busy flag is
    * then set to false only when the effect is not locked and the camera preview is running;
    * otherwise it is set to true.
    */
   public final void selectEffect(int id) {
      EffectSpec defaultEffect = EffectsCatalog.NO_EFFECT;
      ArrayList effects = EffectsCatalog.EFFECTS;
      // The id is used directly as an index into EFFECTS, so it must lie within the list's range.
      EffectSpec spec = (EffectSpec) effects.get(id);
      if (spec.isLocked()) {
         if (RecordingManager.isBusy()) {
            return;
         }
      }

      // Choosing the already selected id does nothing, so calling this again neither re-renders
      // nor logs analytics.
      if (id != this.effectSelection.getSelectedId()) {
         this.effectSelection.setSelected(id);
         EffectSelection selection = this.effectSelection;
         // Reads the spec back through selectedIndex after setSelected, so the rendered spec is
         // whatever the selection object now reports.
         EffectSpec selectedSpec = (EffectSpec) effects.get(selection.selectedIndex);
         GLSurfaceView surface = this.effectSurfaceView;
         surface.queueEvent(new EffectRenderTask(2, surface, selectedSpec));
         ToolbarClickListener2 effectButton = this.effectButtonController;
         boolean enabled = true;
         if (!spec.isLocked()) {
            CameraController controller = this.cameraController;
            boolean previewRunning;
            synchronized (controller.lock) {
               previewRunning = controller.camera != null && controller.previewStarted;
            }

            if (previewRunning) {
               enabled = false;
            }
         }

         effectButton.busy = enabled;
         effectButton.applyState(effectButton.state);
         // The change is reported to analytics immediately only while recording is busy; otherwise
         // it is reported when recording starts.
         if (RecordingManager.isBusy()) {
            this.notifyFilterChanged();
         }
      }
   }

   /**
    * Snapshots the current video size, focus modes and flip preferences into a JSON parameter
    * string. It creates a MediaClip named from the current time with id -1, inserts it into the
    * ProjectStore, and returns the same object.
    */
   public final MediaClip createProject() throws JSONException {
      Context context = GarudaApplication.getAppContext();
      SharedPreferences sharedPreferences = AppPreferenceManager.getSharedPreferences(context);
      JSONObject json = new JSONObject();
      String mVersionKey = context.getString(com.alvomex.R.string.key_project_ver);
      String mMinCompVersionKey = context.getString(com.alvomex.R.string.key_project_min_comp_ver);
      String mVideoPreferenceKey = context.getString(com.alvomex.R.string.key_pref_video_size);
      String mVideoProjectKey = context.getString(com.alvomex.R.string.key_project_video_size);
      json.put(mVersionKey, 2400337);
      json.put(mMinCompVersionKey, 2400337);
      // When no video size is stored, the default string is built as "720" + "x" + "480", giving
      // "720x480".
      String countStr = sharedPreferences.getString(mVideoPreferenceKey, Integer.toString(720) + "x" + Integer.toString(480));
      // The same size string is written under both the preference key and the project key.
      json.put(mVideoPreferenceKey, countStr);
      json.put(mVideoProjectKey, countStr);
      json.put("key_cam_focus_mode_back", sharedPreferences.getString("key_cam_focus_mode_back", "continuous-video"));
      json.put("key_cam_focus_mode_front", sharedPreferences.getString("key_cam_focus_mode_front", "fixed"));
      json.put("key_cam_flip_x_back", sharedPreferences.getBoolean("key_cam_flip_x_back", false));
      json.put("key_cam_flip_y_back", sharedPreferences.getBoolean("key_cam_flip_y_back", false));
      json.put("key_cam_flip_x_front", sharedPreferences.getBoolean("key_cam_flip_x_front", false));
      json.put("key_cam_flip_y_front", sharedPreferences.getBoolean("key_cam_flip_y_front", false));
      String mProjectParamsStr = json.toString();
      Date date = new Date();
      // The compact timestamp forms the file prefix, and the readable timestamp becomes the
      // project name; both come from the same Date, so they always match.
      SimpleDateFormat fileDateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss");
      String filePrefix = fileDateFormat.format(date);
      SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      String projectName = dateFormat.format(date);
      String mAudioSourcePath = null;
      // The audio source path is recorded only when the audio-track option is on; otherwise the
      // project has a null audio source.
      if (PrefsHelper.isAudioTrackEnabled(this.prefs)) {
         mAudioSourcePath = this.prefs.getString("key_audio_track_path", null);
      }

      MediaClip project = new MediaClip(-1, filePrefix, MessageBuilder.join(filePrefix, ".avi"), mAudioSourcePath, 0L, 0, 0, mProjectParamsStr, projectName);
      ProjectStore store = ProjectStore.getInstance(this);
      store.insertProject(project);
      return project;
   }

   /**
    * Brings the screen to a safe state after an error and shows the given string resource as a
    * long toast centred vertically. A busy recording is paused and the UI reset, and an inactive
    * session goes to idle. If a session exists but is not busy, only the refreshes below run.
    */
   public final void stopWithToast(int toastId) {
      if (RecordingManager.isRecording()) {
         if (RecordingManager.isBusy()) {
            RecordingManager.setPaused(true);
            this.resetRecordingUi();
         }
      } else {
         this.showIdleState();
      }

      this.refreshStartDelay();
      this.updateProjectName();
      this.refreshCamera();
      ToolbarClickListener2 effectButton = this.effectButtonController;
      // Marks the effect button busy regardless of the selected effect.
      effectButton.busy = true;
      effectButton.applyState(effectButton.state);
      Toast toast = Toast.makeText(this.getApplication(), toastId, Toast.LENGTH_LONG);
      toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
      toast.show();
   }

   /**
    * Applies per-camera flip settings only when the activity is at least STARTED and a camera is
    * open. It chooses the front or back flip preferences by camera facing, queues them to the GL
    * thread, and passes the preview size to the surface as the input resolution. The camera
    * refresh and the effect-button update after that run in every case.
    */
   public final void applyCameraFlip() {
      if (this.getLifecycle().getCurrentState().compareTo(Lifecycle.State.STARTED) >= 0) {
         CameraController controller = this.cameraController;
         boolean running;
         synchronized (controller.lock) {
            running = controller.camera != null;
         }

         if (running) {
            boolean frontCamera = this.cameraController.isFrontFacing();
            boolean horizontalFlip;
            boolean verticalFlip;
            if (frontCamera) {
               horizontalFlip = this.prefs.getBoolean("key_cam_flip_x_front", false);
               verticalFlip = this.prefs.getBoolean("key_cam_flip_y_front", false);
            } else {
               horizontalFlip = this.prefs.getBoolean("key_cam_flip_x_back", false);
               verticalFlip = this.prefs.getBoolean("key_cam_flip_y_back", false);
            }

            CameraSize cameraSize = this.cameraController.getPreviewSize();
            VideoEffectSurfaceView surface = this.effectSurfaceView;
            // queueEvent runs the update on the GL renderer thread, so flip state is changed where
            // the renderer reads it.
            surface.queueEvent(new ViewStateUpdater(surface, horizontalFlip, verticalFlip));
            this.effectSurfaceView.setInputVideoResolution(cameraSize);
         }
      }

      this.refreshCamera();
      ToolbarClickListener2 effectButton = this.effectButtonController;
      EffectSelection selection = this.effectSelection;
      EffectSpec defaultEffect = EffectsCatalog.NO_EFFECT;
      int selectedIndex = selection.selectedIndex;
      // The effect button's busy flag follows whether the currently selected effect is locked.
      effectButton.busy = ((EffectSpec) EffectsCatalog.EFFECTS.get(selectedIndex)).isLocked();
      effectButton.applyState(effectButton.state);
   }

   /**
    * Moves the controls to state 1 and stops the status panel's periodic updates. It restores the
    * toolbar, sound-track label and project info bar, and resets the playback speed factor to 1.0.
    */
   public final void resetRecordingUi() {
      this.recordButtonController.setState(1);
      this.effectButtonController.requestState(1);
      this.cameraButtonController.requestState(1);
      PlayerController controller = this.recStatusController.playerController;
      // The controller is itself the Runnable posted to its handler, so removing it stops further
      // periodic updates before the flag is cleared.
      if (controller.active) {
         Handler handler = controller.handler;
         if (handler != null) {
            handler.removeCallbacks(controller);
         }
      }

      controller.active = false;
      controller.reset();
      controller.updateView();
      this.updateToolbar();
      // The label stays hidden when it has no text, for example when no track name could be
      // resolved.
      this.soundTrackLabel.setVisibility(TextUtils.isEmpty(this.soundTrackLabel.getText()) ? View.GONE : View.VISIBLE);
      this.projectInfoBar.setVisibility(View.VISIBLE);
      // Writing key_trick_factor back to 1.0 means the next startRecording reads normal speed.
      this.prefs.edit().putFloat("key_trick_factor", 1.0F).apply();
   }

   /**
    * Moves every control to state 0 (idle) and hides the status panel. Pending updates are
    * cancelled only if the player controller was active, while the final reset runs either way.
    */
   public final void showIdleState() {
      this.refreshStartDelay();
      this.updateProjectName();
      this.recordButtonController.setState(0);
      this.effectButtonController.requestState(0);
      this.cameraButtonController.requestState(0);
      PreviewHolder status = this.recStatusController;
      status.panel.setVisibility(View.GONE);
      PlayerController controller = status.playerController;
      boolean active = controller.active;
      if (active) {
         if (active) {
            Handler handler = controller.handler;
            if (handler != null) {
               handler.removeCallbacks(controller);
            }
         }

         controller.active = false;
         controller.reset();
         controller.updateView();
      }

      controller.reset();
   }

   /**
    * Used from onPause. A busy recording is toggled to paused, and the UI is reset only when the
    * recorders report ready. With no session the screen goes straight to idle, and a session that
    * is not busy is left as is.
    */
   public final void stopRecordingIfActive() {
      if (RecordingManager.isRecording()) {
         if (RecordingManager.isBusy()) {
            RecordingManager.togglePause();
            if (RecordingManager.areRecordersReady()) {
               this.resetRecordingUi();
            }
         }
      } else {
         this.showIdleState();
      }
   }

   /**
    * Logs an "apply_filter" analytics event with the effect's package name as group_id and its
    * effectId as item_name. It logs only when the selected id differs from the last one logged, so
    * repeated calls with the same effect log once. Nothing is sent when no Analytics instance is
    * available, yet lastEffectId is still updated.
    */
   public final void notifyFilterChanged() {
      if (this.effectSelection.getSelectedId() != this.lastEffectId) {
         this.lastEffectId = this.effectSelection.getSelectedId();
         AnalyticsHolder analyticsHolder = AnalyticsHolder.get(this);
         EffectSelection selection = this.effectSelection;
         EffectSpec defaultEffect = EffectsCatalog.NO_EFFECT;
         ArrayList effects = EffectsCatalog.EFFECTS;
         String effectId = ((EffectSpec) effects.get(selection.selectedIndex)).effectId;
         EffectSelection currentSelection = this.effectSelection;
         String packageName = ((EffectSpec) effects.get(currentSelection.selectedIndex)).packageName;
         Analytics analytics = (Analytics) analyticsHolder.analytics;
         if (analytics != null) {
            Bundle params = new Bundle(2);
            params.putString("group_id", packageName);
            params.putString("item_name", effectId);
            analytics.logEvent("apply_filter", params);
         }
      }
   }

   /**
    * Sets the delay, then restarts the countdown under the timer's own monitor: running is set and
    * tick and countdown are zeroed before the worker is started, so the worker sees a fresh state.
    * When the timer has no worker, nothing starts, but the counter view is still shown.
    */
   public final void startCountdown(int seconds) {
      this.startTimer.setStartDelay(seconds);
      BeepTimer startTimer = this.startTimer;
      synchronized (startTimer) {
         if (startTimer.worker != null) {
            startTimer.running = true;
            startTimer.tick = 0;
            startTimer.countdown = 0;
            startTimer.worker.start();
         }
      }

      this.recTimerCounter.setVisibility(View.VISIBLE);
   }

   /**
    * Toolbar setup used while a recording session exists: it creates the fragment if missing and
    * enables flash only when the torch reports on. Stop-timer and fast-forward follow the
    * audio-track setting, and the mp3 button is always disabled here, unlike in updateUiState.
    */
   public final void updateToolbar() {
      LeftSideToolbarFragment toolbar = (LeftSideToolbarFragment) this.getSupportFragmentManager().findFragmentById(com.alvomex.R.id.leftSideToolBarHolder);
      if (toolbar == null) {
         toolbar = this.createToolbarFragment();
      }

      boolean hasAudioTrack = PrefsHelper.isAudioTrackEnabled(this.prefs);
      boolean isFlashAvailable = this.cameraController.isTorchOn();
      toolbar.setButtonEnabled(toolbar.flashButton, isFlashAvailable);
      if (!isFlashAvailable) {
         // With the torch off, the flash icon is reset to the plain bulb drawable.
         toolbar.flashButton.setImageResource(com.alvomex.R.drawable.ic_lightbulb_24dp);
      }

      toolbar.setButtonEnabled(toolbar.stopTimerButton, hasAudioTrack);
      toolbar.setButtonEnabled(toolbar.fastForwardButton, hasAudioTrack);
      toolbar.setButtonEnabled(toolbar.mp3Button, false);
      View toolBarHolder = this.findViewById(com.alvomex.R.id.leftSideToolBarHolder);
      if (toolBarHolder != null) {
         toolBarHolder.setVisibility(View.VISIBLE);
      }
   }

   /**
    * Starts or resumes recording only when a session exists and the recorders are ready. It
    * applies the stored speed factor, toggles pause, and only if the manager is then busy switches
    * the controls to state 2 and starts the status panel. It also hides the toolbar and info views
    * and reports the effect in use.
    */
   public final void startRecording() {
      if (RecordingManager.isRecording() && RecordingManager.areRecordersReady()) {
         RecordingManager.setSpeed(this.prefs.getFloat("key_trick_factor", 1.0F));
         RecordingManager.togglePause();
         if (RecordingManager.isBusy()) {
            this.recordButtonController.setState(2);
            this.effectButtonController.requestState(2);
            this.cameraButtonController.requestState(2);
            PreviewHolder status = this.recStatusController;
            File file = null;
            // The file for the status panel is the muxer's temporary file when its name is
            // non-empty and the file exists; otherwise it falls back to the tmpFilePath stored
            // under stateLock. If neither applies, the controller gets null.
            if (RecordingManager.isRecording()) {
               String path = NativeAvMuxer.getTmpFileName();
               String savedPath;
               synchronized (RecordingManager.stateLock) {
                  savedPath = RecordingManager.tmpFilePath;
               }

               if (!TextUtils.isEmpty(path)) {
                  file = new File(path);
               }

               if ((file == null || !file.exists()) && !TextUtils.isEmpty(savedPath)) {
                  file = new File(savedPath);
               }
            }

            PlayerController controller = status.playerController;
            controller.playerFile = file;
            controller.reset();
            controller.updateView();

            PreviewHolder currentStatus = this.recStatusController;
            currentStatus.projectNameView.setVisibility(View.GONE);
            currentStatus.panel.setVisibility(View.VISIBLE);
            PlayerController currentController = currentStatus.playerController;
            // The periodic update loop is started only when it is not already running, so repeated
            // starts do not post a second loop.
            if (!currentController.active) {
               currentController.reset();
               currentController.run();
            }

            View toolBarHolder = this.findViewById(com.alvomex.R.id.leftSideToolBarHolder);
            if (toolBarHolder != null) {
               // INVISIBLE rather than GONE keeps the toolbar's space in the layout, so the
               // preview does not shift while recording.
               toolBarHolder.setVisibility(View.INVISIBLE);
            }

            this.soundTrackLabel.setVisibility(View.GONE);
            this.projectInfoBar.setVisibility(View.GONE);
            this.notifyFilterChanged();
         }
      }
   }

   /**
    * Shows a positive number of seconds on the counter. Zero or a negative value hides the counter
    * (INVISIBLE) and clears its text.
    */
   public final void showCountdown(int seconds) {
      if (seconds > 0) {
         String str = Integer.toString(seconds);
         this.recTimerCounter.setVisibility(View.VISIBLE);
         this.recTimerCounter.setText(str);
         return;
      }

      this.recTimerCounter.setVisibility(View.INVISIBLE);
      this.recTimerCounter.setText("");
   }

   /**
    * Sets the info label to the audio track's file name, or to the microphone text when no track
    * is used, and switches the toolbar's mp3 icon and track-dependent buttons to match. It does
    * nothing to the toolbar if the fragment does not exist yet.
    */
   public final void updateSoundTrackInfo() {
      boolean hasTrack = PrefsHelper.isAudioTrackEnabled(this.prefs);
      String infoText;
      if (hasTrack) {
         infoText = this.prefs.getString("key_audio_track_path", this.getString(com.alvomex.R.string.audio_src_no_title_text));
         infoText = Uri.parse(infoText).getLastPathSegment();
      } else {
         infoText = this.getString(com.alvomex.R.string.audio_src_microphone_text);
      }

      this.soundTrackLabel.setText(infoText);
      this.soundTrackLabel.setVisibility(TextUtils.isEmpty(infoText) ? View.GONE : View.VISIBLE);
      this.projectInfoBar.setVisibility(View.VISIBLE);
      LeftSideToolbarFragment toolbar = (LeftSideToolbarFragment) this.getSupportFragmentManager().findFragmentById(com.alvomex.R.id.leftSideToolBarHolder);
      if (toolbar != null) {
         toolbar.setButtonEnabled(toolbar.stopTimerButton, hasTrack);
         if (hasTrack) {
            toolbar.mp3Button.setImageResource(com.alvomex.R.drawable.ic_music_white_24dp);
         } else {
            toolbar.mp3Button.setImageResource(com.alvomex.R.drawable.ic_microphone_white_24dp);
         }

         toolbar.setButtonEnabled(toolbar.fastForwardButton, hasTrack);
      }
   }

   /**
    * Shows the current project's sizeKey as the name while recording, or the default new-project
    * name otherwise, on both the status panel and the info bar. It does nothing below STARTED.
    */
   public final void updateProjectName() {
      if (this.getLifecycle().getCurrentState().compareTo(Lifecycle.State.STARTED) >= 0) {
         String name;
         if (RecordingManager.isRecording()) {
            MediaClip project;
            // Recording is checked again under the lock; if the session ended in between, project
            // is null and requireNonNull throws NullPointerException.
            synchronized (RecordingManager.projectLock) {
               if (RecordingManager.isRecording()) {
                  project = RecordingManager.project;
               } else {
                  project = null;
               }
            }

            Objects.requireNonNull(project);
            name = project.sizeKey;
         } else {
            name = this.getString(com.alvomex.R.string.new_project_def_name_text);
         }

         this.recStatusController.projectNameView.setText(name);
         this.projectNameLabel.setText(name);
      }
   }

   /**
    * Tints the stop-timer button when the camera is active and not busy, or otherwise when the
    * pending queue has items, and clears the tint when the queue is empty. In the camera-active
    * branch an existing tint is never cleared, and disabled buttons are left untouched in both
    * branches.
    */
   public final void updateToolbarHighlight() {
      LeftSideToolbarFragment toolbar = (LeftSideToolbarFragment) this.getSupportFragmentManager().findFragmentById(com.alvomex.R.id.leftSideToolBarHolder);
      if (toolbar != null && !toolbar.isRemoving()) {
         CameraState state = this.cameraStatus;
         if (state.cameraActive && !state.cameraBusy) {
            ImageView button = toolbar.stopTimerButton;
            if (button.isEnabled()) {
               button.setColorFilter(toolbar.getResources().getColor(com.alvomex.R.color.highlighted_item_tint));
            }
         } else {
            TimeMapper queue = this.pendingTasks;
            boolean empty;
            synchronized (queue.lock) {
               empty = queue.items.isEmpty();
            }

            ImageView button = toolbar.stopTimerButton;
            if (button.isEnabled()) {
               if (!empty) {
                  button.setColorFilter(toolbar.getResources().getColor(com.alvomex.R.color.highlighted_item_tint));
               } else {
                  button.clearColorFilter();
               }
            }
         }
      }
   }

   /**
    * Posts a preview start task to the camera handler, with a result callback using selector 5,
    * only when the activity is at least STARTED.
    */
   public final void refreshCamera() {
      if (this.getLifecycle().getCurrentState().compareTo(Lifecycle.State.STARTED) >= 0) {
         CameraController controller = this.cameraController;
         MainActivityResultHandler callback = new MainActivityResultHandler(this, 5);
         controller.cameraHandler.post(new PreviewStartTask(7, controller, callback));
      }
   }

   @Override
   public final void onFileSelected(Uri uri, String mimeType) {
      // Hands the picked file's URI and MIME type straight to ProjectLauncher.
      ProjectLauncher.launch(this, uri, mimeType);
   }

   @Override
   public final void onBackPressed() {
      // Exits only on a second press within 2000 ms of the previous one. For example, a press at
      // 10000 ms after one at 0 gives a delta of 10000 and shows the toast, and a press at 11500
      // gives 1500 and exits. The timestamp is updated on every press.
      long clicked = SystemClock.elapsedRealtime();
      long delta = clicked - this.lastBackPressTime;
      this.lastBackPressTime = clicked;
      if (delta > 2000L) {
         if (!this.isFinishing()) {
            Toast.makeText(this, com.alvomex.R.string.main_act_press_again_text, Toast.LENGTH_SHORT).show();
         }
      } else {
         super.onBackPressed();
      }
   }

   @Override
   public final void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
      CameraController controller = this.cameraController;
      if (controller != null) {
         // The controller may still be null if onCreate returned early, hence the check; otherwise
         // a CameraTask with selector 1 is queued on the camera thread.
         controller.cameraHandler.post(new CameraTask(controller, 1));
      }
   }

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      if (GarudaApplication.isEmulator()) {
         Toast.makeText(this.getApplicationContext(), com.alvomex.R.string.err_emulator_not_supported, Toast.LENGTH_LONG).show();
         this.finish();
         // The process exit is scheduled 10000 ms later, after the toast has had time to show.
         GarudaApplication.scheduleExit(10000);
         return;
      }

      List libraries = NativeLibLoader.libraries;
      boolean loaded;
      // loaded is read under the NativeLibLoader class lock, the same monitor a synchronized
      // static method of that class would use.
      synchronized (NativeLibLoader.class) {
         loaded = NativeLibLoader.loaded;
      }

      if (!loaded) {
         Toast.makeText(this.getApplicationContext(), com.alvomex.R.string.err_failed_load_native_libs, Toast.LENGTH_LONG).show();
         this.finish();
         GarudaApplication.scheduleExit(10000);
         return;
      }

      // The flags are read only after the native libraries are known to be loaded.
      int integrityFlag = NativeLibLoader.integrityFlags();
      // Any unexpected flag combination is reported and the activity closes
      if ((32768 & integrityFlag) == 0 || ((integrityFlag ^ 48) & 61) != 0) {
         Analytics analytics = (Analytics) AnalyticsHolder.get(this).analytics;
         if (analytics != null) {
            String errorCode = "0x" + Long.toHexString(integrityFlag).toUpperCase();
            Bundle params = new Bundle(1);
            params.putString("error_code", errorCode);
            analytics.logEvent("integrity_violation", params);
         }

         this.finish();
         return;
      }

      this.prefs = this.getSharedPreferences(AppPreferenceManager.getDefaultSharedPreferencesName(this), 0);
      // A new install has no key_run_autoconfig value and defaults to true, so it goes to the
      // splash screen first. NEW_TASK together with CLEAR_TASK removes this activity's task so
      // back does not return here.
      if (this.prefs.getBoolean("key_run_autoconfig", true)) {
         Intent splash = new Intent(this, SplashActivity.class);
         splash.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         splash.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
         this.startActivity(splash);
         this.finish();
         return;
      }

      this.setContentView(com.alvomex.R.layout.main_ui);
      Window window = this.getWindow();
      window.addFlags(128);
      View decorView = window.getDecorView();
      int uiFlags = decorView.getSystemUiVisibility();
      int newUiFlags = uiFlags
              | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
              | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
              | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
              | View.SYSTEM_UI_FLAG_FULLSCREEN;
      // The decor view is updated only when the fullscreen and immersive flags actually change the
      // current value.
      if (newUiFlags != uiFlags) {
         decorView.setSystemUiVisibility(newUiFlags);
      }

      RelativeLayout rootFrame = (RelativeLayout) this.findViewById(com.alvomex.R.id.root_frame);
      AppPreferenceManager.setDefaultValues(this);
      this.isStopped = false;
      this.isResumed = false;
      // These static hooks connect RecordingManager back to this activity; onDestroy sets them to
      // null again.
      RecordingManager.messageHandler = this.stateListener;
      RecordingManager.sourceConfig = new MainActivityResultHandler(this, 2);
      Context appContext = GarudaApplication.getAppContext();
      int apiLevel = Build.VERSION.SDK_INT;
      boolean hasPlayStore;
      // Play Store presence is checked through its launch intent; any exception is logged and
      // treated as absent, which skips the update observer.
      try {
         hasPlayStore = appContext.getPackageManager().getLaunchIntentForPackage("com.android.vending") != null;
      } catch (Exception e) {
         Logger.logException(e);
         hasPlayStore = false;
      }

      if (hasPlayStore) {
         new DefaultUpdateReadyObserver(this, 5000);
      }

      // Owned-product updates are observed with this activity as lifecycle owner, so delivery
      // stops when it is destroyed.
      ServiceHub.instance.ownedSkusFlow.observe(this, new ResultDispatcher(0, this));

      effectSelection = EffectSelection.instance;

      cameraController = new CameraController(this);
      SurfaceView surfaceView = (SurfaceView) this.findViewById(com.alvomex.R.id.displaySurfaceView);
      displaySurface = surfaceView;

      VideoEffectSurfaceView effectSurface = (VideoEffectSurfaceView) this.findViewById(com.alvomex.R.id.fxGLSurfaceViewReadout);
      effectSurfaceView = effectSurface;
      // The GL effect view draws into the display surface's holder, so the preview shown on screen
      // is the rendered effect output.
      effectSurface.setDpySurface(displaySurface.getHolder());
      displaySurface.getHolder().setFormat(1);
      displaySurface.setOnClickListener(surfaceClickListener);
      effectSurfaceView.setOnSurfaceTextureCreatedListener(new MainActivityResultHandler(this, 3));

      effectButtonController = new ToolbarClickListener2(this, this);
      recordButtonController = new RecordButtonController(this);
      cameraButtonController = new ToolbarClickListener2(this);

      this.projectInfoBar = (ViewGroup) this.findViewById(com.alvomex.R.id.projectInfoBar);
      this.soundTrackLabel = (TextView) this.findViewById(com.alvomex.R.id.infoSoundTrackTv);
      this.projectNameLabel = (TextView) this.findViewById(com.alvomex.R.id.infoProjectNameTv);

      // If the audio-track option is on but no path is stored, the option is switched off so later
      // code never looks up a missing track.
      if (PrefsHelper.isAudioTrackEnabled(this.prefs) && TextUtils.isEmpty(this.prefs.getString("key_audio_track_path", null))) {
         this.prefs.edit().putBoolean("key_use_audio_track", false).apply();
      }

      RecyclerView effectsList = (RecyclerView) this.findViewById(com.alvomex.R.id.rv_effects);
      this.effectsRecyclerView = effectsList;
      effectsList.setHasFixedSize(true);

      EffectListAdapter effectAdapter = new EffectListAdapter();
      // -1 starts the list with no highlighted item.
      effectAdapter.selectedPosition = -1;
      effectsRecyclerView.setAdapter(effectAdapter);
      effectAdapter.clickListener = new MainActivityResultHandler(this, 4);

      this.recTimerCounter = (TextView) this.findViewById(com.alvomex.R.id.recTimerCounter);

      // Unlike refreshStartDelay, the disabled string is compared first, and any parse failure,
      // not only NumberFormatException, gives 0.
      String disabledStartTimerStr = this.getString(com.alvomex.R.string.startTimerValue_Disabled);
      String startTimerDelayStr = this.prefs.getString("key_rec_start_delay", disabledStartTimerStr);
      int startTimerDelay = 0;
      if (!disabledStartTimerStr.equals(startTimerDelayStr)) {
         try {
            startTimerDelay = Integer.parseInt(startTimerDelayStr);
         } catch (Exception ignored) {
            startTimerDelay = 0;
         }
      }

      TimerCallback timeout = new TimerCallback(18, this);
      BeepTimer timer = new BeepTimer();
      timer.running = false;
      timer.callback = timeout;
      // The pool allows at most two sounds at once, enough for the short and long beeps the timer
      // loads.
      SoundPool soundPool = new SoundPool(2, 3, 0);
      timer.soundPool = soundPool;
      timer.beepSoundId = soundPool.load(this, com.alvomex.R.raw.beep, 1);
      timer.beepLongSoundId = soundPool.load(this, com.alvomex.R.raw.beep_long, 1);
      timer.setStartDelay(startTimerDelay);
      this.startTimer = timer;
      this.cameraStatus = new CameraState();

      RecordingManager.volume = 100;
      RecordingManager.pollIntervalMs = 1000;
      RecordingManager.muted = false;
      // Volume, poll interval and mute are set as static fields first, and applyRecorderSettings
      // runs after them so it picks up those values.
      RecordingManager.applyRecorderSettings();
      this.pendingTasks = RecordingManager.timeMapper;
      // The initial effect is applied only on a fresh start; after recreation the selection is
      // left as it is.
      if (savedInstanceState == null) {
         selectEffect(effectSelection.getSelectedId());
      }

      MessageHandler stateListener = this.stateListener;
      PreviewHolder status = new PreviewHolder(0);
      View recStatusPanel = this.findViewById(com.alvomex.R.id.recStatusPanel);
      status.panel = recStatusPanel;

      TextView statusProjectNameTv = (TextView) recStatusPanel.findViewById(com.alvomex.R.id.statusProjectNameTv);
      status.projectNameView = statusProjectNameTv;

      View recStatusInfoGroup = recStatusPanel.findViewById(com.alvomex.R.id.recStatusInfoGroup);
      status.infoGroup = recStatusInfoGroup;

      status.indicator = (ImageView) recStatusInfoGroup.findViewById(com.alvomex.R.id.recIndicator);

      ((TextView) recStatusInfoGroup.findViewById(com.alvomex.R.id.recBlinkView)).setVisibility(View.GONE);

      status.timeView = (TextView) recStatusInfoGroup.findViewById(com.alvomex.R.id.recTimeTv);
      status.freeSpaceView = (TextView) recStatusInfoGroup.findViewById(com.alvomex.R.id.recFreeSpaceTv);
      status.playerController = new PlayerController(status, stateListener);
      statusProjectNameTv.setText("");
      statusProjectNameTv.setVisibility(View.GONE);
      recStatusPanel.setVisibility(View.GONE);
      recStatusController = status;
      // After recreation the fragment manager restores the toolbar fragment itself, so a second
      // one is added only on a fresh start.
      if (savedInstanceState == null) {
         createToolbarFragment();
      }

      this.prefs.registerOnSharedPreferenceChangeListener(this);
   }

   @Override
   public final void onDestroy() {
      try {
         CameraController controller = this.cameraController;
         if (controller != null) {
            controller.cameraHandler.post(new CameraTask(controller, 3));
            synchronized (controller.lock) {
               controller.disposed = true;
            }
         }

         VideoEffectSurfaceView surface = this.effectSurfaceView;
         if (surface != null) {
            surface.release();
         }

         BeepTimer timer = this.startTimer;
         if (timer != null) {
            timer.release();
         }

         RecordingManager.sourceConfig = null;
         RecordingManager.messageHandler = null;
      } catch (Throwable e) {
         Logger.logException(e);
      } finally {
         super.onDestroy();
      }
   }

   @Override
   public final void onPause() {
      this.isResumed = false;
      this.refreshStartDelay();
      this.stopRecordingIfActive();
      CameraController controller = this.cameraController;
      if (controller != null) {
         controller.cameraHandler.post(new CameraTask(controller, 0));
      }

      this.effectSurfaceView.onPause();
      super.onPause();
   }

   @Override
   public final void onRestart() {
      super.onRestart();
      // On return to the screen, purchases are refreshed when billing is ready; otherwise it
      // reconnects first.
      BillingManager hub = ServiceHub.instance;
      if (hub.isReady()) {
         hub.refreshPurchases();
         return;
      }

      hub.connect();
   }

   @Override
   public final void onRestoreInstanceState(Bundle savedInstanceState) {
      super.onRestoreInstanceState(savedInstanceState);
      if (savedInstanceState != null) {
         savedInstanceState.getInt("key_selectedEffectId", 0);
         savedInstanceState.getInt("key_effectScrollPosX", 0);
         savedInstanceState.getInt("key_effectScrollPosY", 0);
      }
   }

   @Override
   public final void onResume() {
      super.onResume();
      this.isResumed = true;
      CameraSize targetSize = null;
      if (RecordingManager.isRecording()) {
         try {
            synchronized (RecordingManager.projectLock) {
               if (RecordingManager.isRecording()) {
                  targetSize = RecordingManager.project.getVideoSize();
               }
            }
         } catch (JSONException e) {
            e.printStackTrace();
         }

         // A null size here means the session's project could not give a size, so the session is
         // stopped rather than kept with an unknown output size.
         if (targetSize == null) {
            Logger.logException(new RuntimeException("Initialization error"));
            RecordingManager.stopRecording();
         }
      }

      if (targetSize == null) {
         targetSize = CameraSize.DEFAULT;
         String cameraSize = this.prefs.getString(this.getString(com.alvomex.R.string.key_pref_video_size), targetSize.toString());
         // An empty preference string keeps CameraSize.DEFAULT instead of trying to parse it.
         if (!TextUtils.isEmpty(cameraSize)) {
            targetSize = new CameraSize(cameraSize);
         }
      }

      // The output resolution is set before the surface resumes, so rendering starts at the chosen
      // size.
      this.effectSurfaceView.setOutputVideoResolution(targetSize);
      this.effectSurfaceView.onResume();
      if (CallbackSubscriber.hasPermission(this, "android.permission.CAMERA")) {
         int cameraCount = CameraInfoCache.INSTANCE.cameraCount;
         // Switching cameras makes sense only with more than one; for example a count of 2 sets
         // the flag true, and 1 sets it false.
         boolean isAvailable = cameraCount > 1;
         ToolbarClickListener2 cameraButton = this.cameraButtonController;
         // The stop button is refreshed only when the flag actually changes.
         if (cameraButton.busy != isAvailable) {
            cameraButton.busy = isAvailable;
            cameraButton.updateStopButton(cameraButton.stopButton.isEnabled());
         }

         // No cameras found moves the screen to a safe state and shows an error toast, and the
         // camera-open task is not posted.
         if (cameraCount <= 0) {
            this.stopWithToast(com.alvomex.R.string.err_no_cameras_found);
         } else {
            this.cameraButtonController.updateStopButton(false);
            int currentCameraId = this.prefs.getInt("key_cam_id", 0);
            ProjectStore taskFrom = new ProjectStore(17, this);
            CameraController controller = this.cameraController;
            CameraUiBridge cameraCallback = this.cameraCallback;
            controller.cameraHandler.post(new TaskRunnable(controller, cameraCallback, currentCameraId, targetSize, taskFrom));
         }
      }

      this.refreshCamera();
      this.updateSoundTrackInfo();
      this.updateToolbarHighlight();
      String notSet = this.getString(com.alvomex.R.string.startTimerValue_Disabled);
      String prefValue = this.prefs.getString("key_rec_start_delay", notSet);
      int delay = 0;
      try {
         delay = Integer.parseInt(prefValue);
      } catch (NumberFormatException ignored) {
      }

      this.showCountdown(delay);
      this.updateProjectName();
      int buttonState = 0;
      if (RecordingManager.isRecording()) {
         buttonState = 1;
         if (!RecordingManager.areRecordersReady()) {
            buttonState = 2;
         }
      }

      this.recordButtonController.setState(buttonState);
      this.effectButtonController.requestState(buttonState);
      this.cameraButtonController.requestState(buttonState);
   }

   @Override
   public final void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);

      try {
         // Saving the selected effect id is best effort; any exception is ignored and the state is
         // simply not saved.
         outState.putInt("key_selectedEffectId", this.effectSelection.getSelectedId());
      } catch (Exception ignored) {
      }
   }

   @Override
   public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
      // Only the two audio-track keys refresh the sound-track info; a null key, which Android can
      // report when preferences are cleared, is ignored.
      if (key == null || !key.equals("key_use_audio_track") && !key.equals("key_audio_track_path")) {
         return;
      }

      this.updateSoundTrackInfo();
   }

   @Override
   public final void onStart() {
      super.onStart();
      this.isStopped = false;
      boolean firstLaunch = PermissionRequestFragment.firstLaunch;
      FragmentManager host = this.getSupportFragmentManager();
      PermissionRequestFragment permissionFragment = (PermissionRequestFragment) host.findFragmentByTag("permissions");
      if (permissionFragment == null) {
         permissionFragment = new PermissionRequestFragment();
         FragmentTransaction transaction = host.beginTransaction();
         // Container id 0 adds the fragment without a view, and commitNow makes it attached
         // immediately so requestPermissions can run on the next line.
         transaction.add(0, permissionFragment, "permissions");
         transaction.commitNow();
      }

      permissionFragment.requestPermissions(PermissionSets.requiredPermissions, true);
      RecordingManager.setSpeed(this.prefs.getFloat("key_trick_factor", 1.0F));
      this.updateSoundTrackInfo();
   }

   @Override
   public final void onStop() {
      this.isStopped = true;

      try {
         Object stateLock = RecordingManager.stateLock;
         NativeAvMuxer.cancel();
         RecordingManager.stopRecording();
         this.showIdleState();
         // Clearing lastEffectId makes the next recording log its effect again.
         this.lastEffectId = -1;
         this.prefs.edit().putFloat("key_trick_factor", 1.0F).putInt("current_project_id", -1).apply();
      } catch (Exception e) {
         Logger.logException(e);
      }

      super.onStop();
   }

   @Override
   public final void onResumeFragments() {
      // Runs once fragments have resumed, so the toolbar fragment is available to updateUiState.
      super.onResumeFragments();
      this.updateUiState();
   }

   /**
    * Defers to updateToolbar while a session exists. Otherwise it enables the idle-only controls,
    * start-timer and mp3, which updateToolbar leaves off.
    */
   public final void updateUiState() {
      if (RecordingManager.isRecording()) {
         this.updateToolbar();
         return;
      }

      LeftSideToolbarFragment toolbar = (LeftSideToolbarFragment) this.getSupportFragmentManager().findFragmentById(com.alvomex.R.id.leftSideToolBarHolder);
      if (toolbar == null) {
         toolbar = this.createToolbarFragment();
      }

      boolean hasAudioTrack = PrefsHelper.isAudioTrackEnabled(this.prefs);
      boolean isFlashAvailable = this.cameraController.isTorchOn();
      toolbar.setButtonEnabled(toolbar.flashButton, isFlashAvailable);
      if (!isFlashAvailable) {
         toolbar.flashButton.setImageResource(com.alvomex.R.drawable.ic_lightbulb_24dp);
      }

      toolbar.setButtonEnabled(toolbar.stopTimerButton, hasAudioTrack);
      toolbar.setButtonEnabled(toolbar.fastForwardButton, hasAudioTrack);
      toolbar.setButtonEnabled(toolbar.startTimerButton, true);
      toolbar.setButtonEnabled(toolbar.mp3Button, true);
      View toolBarHolder = this.findViewById(com.alvomex.R.id.leftSideToolBarHolder);
      if (toolBarHolder != null) {
         toolBarHolder.setVisibility(View.VISIBLE);
      }
   }

   /**
    * Finishes as soon as it is created and never shows a UI.
    */
   public static class HelperActivity extends AppCompatActivity {
      @Override
      public final void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         finish();
      }
   }
}
