/*
 * Full-screen playback screen for one video file. onCreate checks that the file named in the
 * intent exists, looks up its project in the database, wires the buttons and shows the project
 * name and duration; any failure shows a toast and finishes. onStart creates a paused LoadTask,
 * and the static startPlaying and pausePlaying helpers toggle the icon, hide or show the project
 * controls and drive the player. onPause pauses and joins the player thread and pauses the loader;
 * onStop drops the player, cancels and releases the loader and dismisses the four dialog fields.
 * After a fragment deletion, onFragmentRemoved or reloadProject release the loader so the next
 * play reloads the file.
 */
package com.alvomex.avi_player;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.alvomex.R;
import com.alvomex.data.Project;
import com.alvomex.data.ProjectDatabase;
import com.alvomex.util.TimeFormatter;

import java.io.File;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

public class PlayerActivity extends FragmentActivity implements PlaybackCallbacks {
	static final String TAG = PlayerActivity.class.getSimpleName();

	/**
	 * Path taken from the "fileName" intent extra; onCreate turns a missing value into "" so the
	 * File checks fail instead of throwing.
	 */
	String fileName;
	/**
	 * Stays null until loading has produced a player; onStop, onFragmentRemoved and reloadProject
	 * reset it to null, which makes startPlaying create a new LoadTask.
	 */
	public PlayerController player = null;
	public AVIImageView frameView = null;
	boolean playing = false;
	/**
	 * Set by setResumeRequested and consumed once by startPlaying, which then joins the player
	 * thread before starting playback again.
	 */
	boolean resumeRequested = false;
	public ImageButton playPauseButton = null;
	LoadTask loadTask;
	public PlayerHelper helper = null;

	
	public ImageButton movieGalleryButton;
	
	Button continueRecButton;
	Button deleteLastButton;
	
	private RemoveProgressDialog removeDialog;
	
	ProjectDatabase database;
	Project project;
	
	TextView projectNameView;
	
	AlertDialog errorDialog;
	AlertDialog infoDialog;
	
	boolean startedFromMain = false;
	ProgressDialog progressDialog;
	VideoFragment videoFragment;
	
	SeekBar seekBar;
	ImageButton rewButton;
	ImageButton fastForwardButton;
	TextView positionView;
	private TextView durationView;
	private View seekBarHolder;
	
	TimeFormatter timeFormatter = new TimeFormatter();
	
	@Override
	public void onAttachFragment(Fragment fragment) {
		// Every fragment attached to this activity is cast to VideoFragment, and the project id is
		// passed only if the project has already been loaded at attach time.
		videoFragment = (VideoFragment)fragment;
	    
	    if (null != project) {
	    	videoFragment.setProjectId(project.id);
	    }
	}
	
	@Override
	public void onBackPressed() {
		Intent result = new Intent();
		
		// Back always reports RESULT_OK with project_id -1 and the fixed recorder_action code; the
		// result must be set before super.onBackPressed finishes the activity.
		result.putExtra("project_id", -1);
		result.putExtra("recorder_action", 112233);
		
		this.setResult(RESULT_OK, result);
		
		super.onBackPressed();
	}
	
	// Continue rec button ---------------------------------------------
	private View.OnClickListener continueRecListener = new ContinueRecClickListener(this);
	
	// Movie Gallery ---------------------------------------------
	private View.OnClickListener galleryListener = new GalleryClickListener(this);
	
	// Delete last fragment ---------------------------------------------
	private View.OnClickListener deleteListener = new DeleteFragmentClickListener(this);
	
	private View.OnClickListener projectNameListener = new ProjectNameClickListener(this);
	
	// ----------------------------------------------------------------------------------------------------------------

	@Override
	public void showRemovingDialog() {
		removeDialog = new RemoveProgressDialog(this, this);

		String dlgTitle = "Removing fragment ...";
		removeDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);		
	    removeDialog.setIndeterminate(true);
		removeDialog.setMessage(dlgTitle);
		// Not cancelable, so it stays up until onFragmentRemoved, reloadProject or onStop
		// dismisses it.
		removeDialog.setCancelable(false);
		removeDialog.show();
	}

	@Override
	public void onFragmentRemoved() {
		// Releasing the loader and dropping the player forces the next play to reopen the file,
		// which has changed after the removal.
		if (null != loadTask) {
			loadTask.release();
			loadTask = null;
		}
		player = null;
		
		// The destroyed flag keeps a late callback from dismissing the dialog of an activity that
		// is already gone.
		if ((null != removeDialog) && removeDialog.isShowing() && !destroyed) {
			removeDialog.dismiss();
			removeDialog = null;
		}
	}
	
	@Override
	public void reloadProject() {
		// Fetches the project again by id so updateButtons sees the new fragment count; requires
		// project to be non-null.
		project = database.getProject((long) project.id);
		
		updateButtons();
		
		if (null != loadTask) {
			loadTask.release();
			loadTask = null;
		}
		player = null;
		
		if ((null != removeDialog) && removeDialog.isShowing() && !destroyed) {
			removeDialog.dismiss();
			removeDialog = null;
		}
	}
	// End delete fragment -----------------------------------------------------
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only request code 43535 with RESULT_OK is forwarded: its data becomes this activity's
		// result and the player closes.
		if ((43535 == requestCode) && (RESULT_OK == resultCode)) {
			setResult(RESULT_OK, data);
			
			finish();
		}
	}
	
	final void showPlaybackControls() {
		projectNameView.setVisibility(View.VISIBLE);
		
		// Continue is shown only when fragments exist, and delete only when more than one exists,
		// so the last fragment can never be deleted here.
		if ((project != null) && !project.fragments.isEmpty()) {
			continueRecButton.setVisibility(View.VISIBLE);
			
			if (project.fragments.size() > 1) {
				deleteLastButton.setVisibility(View.VISIBLE);
			}
		}	
		
		movieGalleryButton.setVisibility(View.VISIBLE);
	}
	
	private void updateButtons() {
		if (null != project){
			seekBarHolder.setVisibility(View.VISIBLE);
			continueRecButton.setEnabled(true);
			deleteLastButton.setEnabled(true);
			
			// Playback starts at position 0, so rewind starts disabled and hidden while fast
			// forward starts enabled.
			rewButton.setEnabled(false); // Starting playback from 0, so no rew
			fastForwardButton.setEnabled(true); // Assume multiple fragments by default
			
			deleteLastButton.setVisibility(View.VISIBLE);
			continueRecButton.setVisibility(View.VISIBLE);
			fastForwardButton.setVisibility(View.VISIBLE);
			rewButton.setVisibility(View.INVISIBLE);
			
			// With one fragment, delete, rewind and fast forward are all disabled and hidden; with
			// two or more, the defaults above stay.
			if (project.fragments.size() < 2) {
				deleteLastButton.setEnabled(false);
				rewButton.setEnabled(false);
				fastForwardButton.setEnabled(false);
				
				// Single fragment, so don't show buttons that won't be used
				deleteLastButton.setVisibility(View.INVISIBLE);
				fastForwardButton.setVisibility(View.INVISIBLE);
				rewButton.setVisibility(View.INVISIBLE);
			}
			
			if (project.fragments.isEmpty()) {
				Log.e(TAG, "!!!! Project has no video fragments (empty) !!!");
			}
		} else {
			// A null project happens when the file isn't in the database or its MP3 is missing;
			// then the seek bar and continue button are hidden.
			seekBarHolder.setVisibility(View.INVISIBLE);
			continueRecButton.setVisibility(View.INVISIBLE);
		}
	}
	
	final void updateProjectName() {
		if (null != project) {
			projectNameView.setText(project.name);
		} else {
			// Falls back to the bare file name; if the file is gone the text is left unchanged.
			File f = new File(fileName);
			
			if (f.exists()) {
				projectNameView.setText(f.getName());
			}
		}
	}
	
	static void startPlaying(PlayerActivity activity) {
		if ((null != activity.fileName) && new File(activity.fileName).exists()) {
			activity.playing = true;
			activity.playPauseButton.setImageResource(R.drawable.pause);
			
			// No player yet, load the file and start playing once loaded
			if (null == activity.player) {
				// A new loader is created unpaused; player is still null, so the startPlayback
				// block below is skipped on this call.
				activity.loadTask = new LoadTask(activity, activity.fileName);
				activity.loadTask.setPaused(false);
			}
			
			if (activity.resumeRequested) {
				try {
					activity.resumeRequested = false;
					
					// Joins the previous playback thread before restarting; an interrupt is only
					// printed and playback proceeds.
					if (null != activity.player) {
						activity.player.waitForThread();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			// Project controls are hidden while playing and shown again by pausePlaying.
			if (null != activity.player) {
				activity.projectNameView.setVisibility(View.INVISIBLE);
				activity.continueRecButton.setVisibility(View.INVISIBLE);
				activity.deleteLastButton.setVisibility(View.INVISIBLE);
				activity.movieGalleryButton.setVisibility(View.INVISIBLE);
				activity.player.startPlayback();
			}
		} else {
			Toast.makeText(activity, "File doesn't exist!", Toast.LENGTH_SHORT).show();
		}
	}
	
	final void showPlayIcon() {
		playing = false;
		playPauseButton.setImageResource(R.drawable.player_play);
	}
	
	static void setResumeRequested(PlayerActivity activity) {
		activity.resumeRequested = true;
	}
	
	static void pausePlaying(PlayerActivity activity) {
		// The play icon is restored even without a player, but controls are shown and playback
		// paused only when a player exists.
		activity.showPlayIcon();
		
		if (null != activity.player) {
			activity.showPlaybackControls();
			activity.player.pausePlayback();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		destroyed = false;
		
		 // requestWindowFeature has to run before setContentView or the framework throws.
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				 			  WindowManager.LayoutParams.FLAG_FULLSCREEN);
		 
		 getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
	        		          WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		 
		 setContentView(R.layout.avi_player);	
		
		Intent extras = getIntent();
		Bundle b = extras.getExtras();
		fileName = b.getString("fileName");
		startedFromMain = b.getBoolean("started_from_main");
		
		if (null == fileName) {
			fileName = "";
		}
		
		File videoFragment = new File(fileName);
		
		if (!videoFragment.exists()) {
			String msg = "File \"" + fileName + "\" doesn't exist";
			Crashlytics.log(Log.ERROR, TAG, msg);
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
			
			finish();
			return;
		}
		
		database = ProjectDatabase.getInstance(this);		
		try {
			project = database.findProjectByFile(videoFragment);

			// An existing project with no fragments can't be played, so the screen closes at once.
			if ((null != project) && project.fragments.isEmpty()) {
				Log.e(TAG, "Project doesn't contain any fragments !!");
				Toast.makeText(this, "Invalid (empty) project, you should delete it.", Toast.LENGTH_LONG).show();
				
				finish();
				return;
			}
		} catch (SQLException e){
			project = null;
			// Logs whether the database file exists and is readable and writable, alongside the
			// exception, before closing.
			File f = new File(ProjectDatabase.DATABASE_PATH);
			String exists = "db file exists: " + f.exists() + " can read: " + f.canRead() + " can write: " + f.canWrite();
			
			Crashlytics.log(Log.ERROR, TAG, e.getMessage());
			Crashlytics.log(Log.ERROR, TAG, exists);
			Crashlytics.logException(e);
			
			Toast.makeText(this, "Couldn't open project due to a database error.", Toast.LENGTH_LONG).show();
			
			finish();
			return;
		}
		
		// A missing linked MP3 drops the project, so the file plays as a plain video without
		// continue or delete controls.
		if ((null != project) && (null != project.mp3Path)) {
			File mp3 = new File(project.mp3Path);
			
			if (!mp3.exists()) {
				Toast.makeText(this, "Linked MP3 file not found (did you delete it?).\nThis video cannot be resumed !", Toast.LENGTH_LONG).show();
				
				project = null;
			}
		}
		
		helper = new PlayerHelperImpl(this);

		playPauseButton = (ImageButton)findViewById(R.id.PlayPauseButton);
		playPauseButton.setEnabled(false);
		// ImageView.setAlpha(int) takes 0 to 255, so 190 makes the button partly transparent.
		playPauseButton.setAlpha(190);
		playPauseButton.setOnClickListener(new PlayPauseClickListener(this));
		
		movieGalleryButton = (ImageButton)findViewById(R.id.movieGalleryButton);
		movieGalleryButton.setOnClickListener(galleryListener);
		movieGalleryButton.setAlpha(190);
		
		deleteLastButton = (Button)findViewById(R.id.deleteLastFragmentBtn);
		deleteLastButton.setOnClickListener(deleteListener);
		deleteLastButton.setVisibility(View.INVISIBLE);
		deleteLastButton.setEnabled(false);
		
		seekBar = (SeekBar)findViewById(R.id.playerSeekBar);
		// Seek bar progress runs from 0 to 1000 regardless of video length.
		seekBar.setMax(1000);
		seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(this));
		
		rewButton = (ImageButton)findViewById(R.id.playerRewButton);
		rewButton.setOnClickListener(new RewindClickListener(this));
		
		fastForwardButton = (ImageButton)findViewById(R.id.playerFFButton);
		fastForwardButton.setOnClickListener(new FastForwardClickListener(this));
		
		positionView = (TextView)findViewById(R.id.playPositionView);
		
		durationView = (TextView)findViewById(R.id.playDurationView);
		
		continueRecButton = (Button)findViewById(R.id.continueRecBtn);
		continueRecButton.setOnClickListener(continueRecListener);
		continueRecButton.setVisibility(View.INVISIBLE);
		continueRecButton.setEnabled(false);
		
		projectNameView = (TextView)findViewById(R.id.projectNameView);
		projectNameView.setOnClickListener(projectNameListener);
		
		seekBarHolder = findViewById(R.id.playerSeekBarHolder);
	
		frameView = (AVIImageView)findViewById(R.id.imageView);
		
		updateProjectName();
		
		if (null != project) {
			// Duration is truncated to int and shown only when positive; otherwise the duration
			// view keeps its layout text.
			int duration = (int)project.getDuration();
			
			if (duration > 0) {
				String time = timeFormatter.format(duration);
				durationView.setText(time);				
			}
		}			
	}
	
	/**
	 * Set only in onDestroy and checked before dismissing removeDialog.
	 */
	private boolean destroyed = false;
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		destroyed = true;
	}
	
	private boolean pendingFinish = false;
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Lets the video fragment react to the pause before the player is stopped.
		if (null != videoFragment) {
			videoFragment.onActivityPause();
		}
		
		// Dismissing here keeps the dialog from outliving the paused window.
		if (null != progressDialog) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
				
			progressDialog = null;
		}
		
		try {
			// Pausing and then joining the thread ensures no frames are delivered while the
			// activity is paused.
			if (null != player) {
				player.pausePlayback();
				player.waitForThread();
			}
			
			if (null != loadTask) {
				loadTask.setPaused(true);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	
		updateButtons();
		
		 if (null != loadTask) {
			 try {			
			 	// get() is called only on a FINISHED task, so it returns without blocking the UI
			 	// thread.
			 	if (AsyncTask.Status.FINISHED == loadTask.getStatus()) {
			 		// Collect the load result; failures are only printed
			 		loadTask.get().intValue();
			 	}
			 } catch (InterruptedException e) {
				 e.printStackTrace();
			 } catch (ExecutionException e) {
				 e.printStackTrace();
			 }  catch (CancellationException e) {
					e.printStackTrace();					
			 }
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// Each start creates a new loader in paused mode; if the file vanished meanwhile the
		// activity finishes.
		if ((null != fileName) && (new File(fileName).exists())) {
			loadTask = new LoadTask(this, fileName);
			loadTask.setPaused(true);
		} else {
			Toast.makeText(this, "File doesn't exist!", Toast.LENGTH_SHORT).show();
			finish();
		}		
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		// The player is only dropped here; onPause, which runs before onStop, has already paused
		// it and joined its thread.
		if (null != player) {
			PlayerController p = player;
			player = null;
		}
		
		if (null != loadTask) {
			// cancel(true) may interrupt the loading thread before release frees the loader.
			loadTask.cancel(true);
			loadTask.release();
			loadTask = null;
		}
		
		if (null != progressDialog) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
				
			progressDialog = null;
		}
		
		if (null != errorDialog) {
			if (errorDialog.isShowing()) {
				errorDialog.dismiss();
			}
				
			errorDialog = null;
		}
		
		if (null != infoDialog) {
			if (infoDialog.isShowing()) {
				infoDialog.dismiss();
			}
				
			infoDialog = null;
		}
		
		if (null != removeDialog) {
			if (removeDialog.isShowing()) {
				removeDialog.dismiss();
			}
				
			removeDialog = null;
		}
	}
}
