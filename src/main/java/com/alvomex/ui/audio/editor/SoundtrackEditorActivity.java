/*
 * Decodes a source audio file (taken from the "src_file_path" extra or the intent's data URI) into
 * a WAV under ImportedMedia on a background worker, then plays it and lets the user set pitch,
 * tempo and rate shifts and trim markers. The player and the decode, process and save results live
 * in SoundtrackEditorViewModel, so they survive configuration changes; the results arrive as
 * TaskResult LiveData watched by ResultObserver instances, and decode results end up in
 * onDecodeResult. Outside configuration changes, onPause pauses the player and onStop releases it
 * and cancels background work. onDestroy gives up audio focus and, when finishing, deletes the
 * decoded file; finishWithPath hands an output path back to the caller.
 */
package com.alvomex.ui.audio.editor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.core.math.MathUtils;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;

import com.alvomex.GarudaApplication;
import com.alvomex.R;
import com.alvomex.services.VideoExportService;
import com.alvomex.ui.appupdate.DefaultUpdateReadyObserver;
import com.alvomex.ui.common.widget.MediaControllerView;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.CancellationException;

import kotlin.jvm.internal.Intrinsics;

import app.core.MessageBuilder;
import app.core.DecodeCancelListener;
import app.core.DecodeRequest;
import app.core.EditorButtonListener;
import app.core.FocusChangeListener;
import app.core.LiveResultCallback;
import app.core.Logger;
import app.core.ResultCallback;
import app.core.ResultObserver;
import app.core.ResultProcessor;
import app.core.SeekBarListener;
import app.core.SeekControlLayoutListener;
import app.core.SoundtrackEditorViewModel;
import app.core.SoundtrackMarkerClickListener;
import app.core.SoundtrackPlayer;
import app.core.StorageManager2;
import app.core.StoreConfig;
import app.core.TaskResult;
import app.core.TaskWorker;
import app.core.WorkerTask;

public final class SoundtrackEditorActivity extends AppCompatActivity {
	/**
	 * Key for the fade toggle, stored in this activity's private preferences; both menu callbacks
	 * read it with a default of true.
	 */
	private static final String PREF_KEY_FADE_TRIMMED = "fade_trimmed";
	public static final int DEFAULT_MODE;
	static {
		DEFAULT_MODE = 0;
	}

    /**
     * Returns the thumb's x in the parent's coordinates: the bar's left edge plus left padding
     * plus the progress share of the padded track width. For example, left 10, width 220, paddings
     * 10 and 10 give a track of 200, and progress 50 of 200 gives 10 + 50 + 10 = 70. Integer
     * division truncates, and max is expected to be positive.
     */
    public static int getThumbX(SeekBar seekBar) {
        final int pos = seekBar.getProgress();
        final int max = seekBar.getMax();
        int paddingLeft = seekBar.getPaddingLeft();
        final int paddingRight = seekBar.getPaddingRight();
        final int w = (seekBar.getWidth() - paddingLeft - paddingRight);
        return ((seekBar.getLeft() + ((w * pos) / max)) + paddingLeft);
    }

    /**
     * Maps a position x on a 0..halfw track to a scale where the midpoint is 1.0. p runs from -1
     * to 1; the left half uses 1/(1-p), giving 0.5..1, and the right half uses 1+p, giving 1..2.
     * With halfw 200: x=0 gives 0.5, x=100 gives 1.0, x=150 gives 1.5 and x=200 gives 2.0. The
     * clamp keeps positions off the track inside 0.5..2.0.
     */
    public static float getScaleFromPosition(int x, int halfw) {
        float sf;
        float p;
        float w = halfw;
        p = ((x - w / 2F) * 2F) / w;
        if (p < 0) {
            sf = 1F / (1F - p);
        } else {
            sf = 1F + p;
        }
        return MathUtils.clamp(sf, 0.5F, 2.0F);
    }

    /**
     * Computes the track position for a scale of 1.0, the left branch inverting the left-half
     * formula above. Because the scale is the constant 1.0, p is 0 and the result is the midpoint:
     * halfw 200 gives 100.
     */
    public static int getPositionFromScale(int halfw) {
        float p;
        float sf = halfw;
        float x = sf / 2F;
        float scale = MathUtils.clamp(1.0F, 0.5F, 2.0F);
        if (scale < 1.0F) {
            p = (1F - (1.0F / scale)) * x;
        } else {
            p = (scale - 1.0F) * x;
        }
        return (int) (x + p);
    }

	public String sourcePath = null;
	/**
	 * Set from the decode result's data; onDestroy deletes this file once the activity is
	 * finishing.
	 */
	public String tempFilePath = null;	 // temporary file generated from source file (decoded)
	public SeekBar pitchSeekBar;
	public SeekBar tempoSeekBar;
	public SeekBar rateSeekBar;
	public TextView pitchValueText;
	public TextView tempoValueText;
	public TextView rateValueText;
	public Button applyButton;
	public MediaControllerView mediaController;
	public SoundtrackEditorViewModel editorViewModel;
	public SoundtrackPlayer mediaPlayer;
	public ProgressDialog progressDialog;
	/**
	 * Zero means unchanged; hasEdits and buildOutputPath read these three shifts.
	 */
	public int pitchShift = 0;
	public int tempoShift = 0;
	public int rateShift = 0;

	/**
	 * A single instance is used both to request focus in onCreate and to abandon it in onDestroy.
	 */
	public final FocusChangeListener audioFocusListener = new FocusChangeListener(this);

	// tinted lock icon shown on the apply button, created on first use
	public Drawable lockIcon = null;

	/**
	 * Index 0 goes to the start-marker button and index 1 to the end-marker button in onCreate.
	 */
	public final SoundtrackMarkerClickListener prevMarkerListener = new SoundtrackMarkerClickListener(this, 0);
	public final SoundtrackMarkerClickListener nextMarkerListener = new SoundtrackMarkerClickListener(this, 1);

	@Override
	public final void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		sourcePath = getIntent().getStringExtra("src_file_path");
		if (TextUtils.isEmpty(sourcePath)) {
			// retrieve path of the coming media file via Intent's URI
			final Uri uri = getIntent().getData();
			sourcePath = (uri == null) ? null : uri.getPath();
		}
		if (TextUtils.isEmpty(sourcePath)) {
			// no source file passed in, finish immediately
			Toast.makeText(getApplicationContext(), R.string.toast_no_soundtrack, Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		// Editing is refused while the export service still has queued intents.
		if (VideoExportService.pendingIntents.isEmpty() == false) {
			// exhibit the busy state message & finish immediately
			Toast.makeText(getApplicationContext(), R.string.err_audio_imp_svc_busy, Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		editorViewModel = new ViewModelProvider(this).get(SoundtrackEditorViewModel.class);
		final Context appContext = GarudaApplication.getAppContext();
		int storeType = StoreConfig.storeType;
		// show the prompt only where the Play Store app is installed
		boolean hasPlayStore;
		try {
			// Any failure of the package lookup is logged and treated as no Play Store.
			hasPlayStore = (appContext.getPackageManager().getLaunchIntentForPackage("com.android.vending") != null);
		} catch (Exception e) {
			Logger.log(e);
			hasPlayStore = false;
		}
		if (hasPlayStore)
			new DefaultUpdateReadyObserver(this, -2);
		setContentView(R.layout.soundtrack_editor);
		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		final ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setTitle(sourcePath);
			// The title is the full path; the loop finds the toolbar TextView showing it and
			// ellipsizes at the start, so the file name at the end stays visible.
			final int n = toolbar.getChildCount();
			for (int i=0; i<n; i++) {
				final View child = toolbar.getChildAt(i);
				if (child instanceof TextView) {
					final TextView tv = (TextView) child;
					if (tv.getText().equals(sourcePath))
						tv.setEllipsize(TextUtils.TruncateAt.START);
				}
			}
		}
		((TextView) findViewById(R.id.minPitchView)).setText(String.valueOf(-12));
		((TextView) findViewById(R.id.maxPitchView)).setText(String.valueOf(12));
		((TextView) findViewById(R.id.minTempoView)).setText(String.format(Locale.US, "x%01.1f", 0.5F));
		((TextView) findViewById(R.id.maxTempoView)).setText(String.format(Locale.US, "x%01.1f", 2.0F));
		((TextView) findViewById(R.id.minRateView)).setText(String.format(Locale.US, "x%01.1f", 0.5F));
		((TextView) findViewById(R.id.maxRateView)).setText(String.format(Locale.US, "x%01.1f", 2.0F));
		pitchValueText = (TextView) findViewById(R.id.pitchValueTV);
		pitchValueText.setText(String.valueOf(pitchShift));
		pitchSeekBar = (SeekBar) findViewById(R.id.pitchSeekBar);
		{
			// The -12..12 shift range has 25 steps, hence max 24; the default works out to (0 +
			// 12) / 24 * 24 = 12, the middle of the bar.
			pitchSeekBar.setMax(24);
			// progress of the default pitch shift (0) on a -12..12 range
			pitchSeekBar.setProgress((int) ((MathUtils.clamp(0.0F, -12.0F, 12.0F) - -12.0F) / 24.0F * 24));
		}
		tempoValueText = findViewById(R.id.tempoValueTV);
		tempoValueText.setText(String.format(Locale.US, "x%01.2f", 1F));
		tempoSeekBar = findViewById(R.id.tempoSeekBar);
		// getPositionFromScale(200) is 100, which getScaleFromPosition maps back to 1.0. The rate
		// bar reuses it because it shares the 200-step, 0.5..2.0 layout.
		final int defaultTempoSeekValue = getPositionFromScale(200);
		tempoSeekBar.setMax(200);
		tempoSeekBar.setProgress(defaultTempoSeekValue);
		rateValueText = findViewById(R.id.rateValueTV);
		rateValueText.setText(String.format(Locale.US, "x%01.2f", 1F));
		rateSeekBar = findViewById(R.id.rateSeekBar);
		rateSeekBar.setMax(200);
		rateSeekBar.setProgress(defaultTempoSeekValue);
		// One listener instance is attached to all three bars.
		final SeekBarListener seekbarListener = new SeekBarListener(2, this);
		pitchSeekBar.setOnSeekBarChangeListener(seekbarListener);
		tempoSeekBar.setOnSeekBarChangeListener(seekbarListener);
		rateSeekBar.setOnSeekBarChangeListener(seekbarListener);
		((Button) findViewById(R.id.buttonReset)).setOnClickListener(new EditorButtonListener(this, 0));
		applyButton = (Button) findViewById(R.id.buttonApply);
		applyButton.setOnClickListener(new EditorButtonListener(this, 1));
		final View seekControlHolderView = findViewById(R.id.seekControlHolder);
		seekControlHolderView.getViewTreeObserver().addOnGlobalLayoutListener(new SeekControlLayoutListener(this, seekControlHolderView));
		mediaController = (MediaControllerView) findViewById(R.id.mediaController);
		{
			final SoundtrackMarkerClickListener prevListener = prevMarkerListener;
			final SoundtrackMarkerClickListener nextListener = nextMarkerListener;
			// Marker buttons are wired only once the controller layout exists. Both marker fields
			// are final and set at construction, so both buttons are shown whenever this runs.
			if (mediaController.controllerLayout != null) {
				if (prevListener != null) {
					mediaController.startMarkerButton.setVisibility(View.VISIBLE);
					mediaController.startMarkerClickListener = prevListener;
				}
				if (nextListener != null) {
					mediaController.endMarkerButton.setVisibility(View.VISIBLE);
					mediaController.endMarkerClickListener = nextListener;
				}
				mediaController.updateMarkerListeners(); // center button status
			}
		}
		// Request audio focus for playback
        final AudioManager am = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
        	try {
        	    final FocusChangeListener afChangeListener = audioFocusListener;
        	    // API 26+ uses an AudioFocusRequest that accepts delayed gain, and older releases
        	    // use the stream-based call. Exceptions are only logged, so failing to get focus
        	    // does not stop the editor.
        	    if (Build.VERSION.SDK_INT >= 26) {
        	    	final AudioFocusRequest afReq = (new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN))
        	            .setAudioAttributes(new AudioAttributes.Builder()
        	            .setUsage(AudioAttributes.USAGE_MEDIA)
        	            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC) 
        	            .build())
        	            .setOnAudioFocusChangeListener(afChangeListener)
        	            .setAcceptsDelayedFocusGain(true)
        	            .build();
            	    am.requestAudioFocus(afReq); // released in onDestroy()
        	    } else {
        	    	am.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        	    }
        	} catch (Exception e) {
        		Logger.log(e);
        	}
        }
        // Volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// The player is kept in the ViewModel so a rotation reuses it. onPause, onStop and
		// onDestroy leave it alone during configuration changes for the same reason.
		if (editorViewModel.player == null)
			editorViewModel.player = new SoundtrackPlayer();
		mediaPlayer = editorViewModel.player;
		mediaController.setMediaPlayer(mediaPlayer);
		// Restores a prepared player after recreation: shows the controller and puts the markers
		// back at bufferMs and maxMs.
		if ((mediaPlayer != null) && mediaPlayer.isPrepared()) {
			// restore state
			mediaController.show();
			mediaController.setStartMarker(mediaPlayer.bufferMs);
			mediaController.setEndMarker(mediaPlayer.maxMs);
		}
		// if all done until here and mediaPlayer is not prepared, start decoding
		if ((mediaPlayer == null) || (mediaPlayer.isPrepared() == false)) {
			final File appFilesDir = StorageManager2.getInstance(this).getStorageDir();
			final File importedMediaDir = new File(appFilesDir, "ImportedMedia");
			importedMediaDir.mkdirs(); // ensure dir
			File srcFile = new File(sourcePath);
			// The decoded name is the full source name plus ".wav", so song.mp3 becomes
			// song.mp3.wav.
			String decodedFileName = Intrinsics.stringPlus(srcFile.getName(), ".wav");
			String decodedFilePath = MessageBuilder.appendAll(new StringBuilder().append(importedMediaDir.getPath()), File.separator, decodedFileName);
			// The decodeTask check keeps a recreation during an ongoing decode from starting a
			// second one.
			if (editorViewModel.decodeTask == null) {
				// decode the source into <files>/ImportedMedia/<source name>.wav
				editorViewModel.decodeTask = new ResultProcessor(sourcePath, decodedFilePath);
				// A loading result is published before the worker starts; the callback wraps this
				// same LiveData.
				editorViewModel.decodeResult.setValue(TaskResult.loading(null));
				ResultProcessor resultProcessor = editorViewModel.decodeTask;
				MutableLiveData<TaskResult> listener = editorViewModel.decodeResult;
				ResultCallback callback = new LiveResultCallback(listener);
				TaskWorker worker = resultProcessor.worker;
				DecodeRequest request = resultProcessor.request;
				worker.state = 2;
				worker.executor.execute(new WorkerTask(worker, request, callback));
			}
		}
		// LiveData hands an active observer its latest value, so after recreation the current
		// decode state is handled again through onDecodeResult. Indexes 0, 1 and 2 pick the
		// decode, process and save results.
		editorViewModel.decodeResult.observe(this, new ResultObserver(this, 0));
		editorViewModel.processResult.observe(this, new ResultObserver(this, 1));
		editorViewModel.saveResult.observe(this, new ResultObserver(this, 2));
	}

	@Override
	public final boolean onSupportNavigateUp() {
		onBackPressed();
		// Navigation is delegated to onBackPressed, and false is returned afterwards.
		return false;
	}

	@Override
	public final void onPause() {
		super.onPause();
		// A configuration change does not pause playback.
		if (isChangingConfigurations() == false) {
			if (mediaPlayer != null) {
				mediaPlayer.pause();
			}
		}
	}

	@Override
	public final void onRestart() {
		super.onRestart();
		// player not prepared yet: handle the pending decode result again
		if ((mediaPlayer != null) && (mediaPlayer.isPrepared() == false)) {
			final TaskResult result = editorViewModel.decodeResult.getValue();
			if ((result != null) && result.isReady()) {
				onDecodeResult(result);
			}
		}
	}

	@Override
	public final void onStop() {
		// The dialog is dismissed on every stop, configuration changes included; a redelivered
		// decode result can show it again.
		dismissProgressDialog();
		if (isChangingConfigurations() == false) {
			// release media player
			if (mediaPlayer != null) {
				mediaPlayer.release();
			}
			editorViewModel.cancelDecoding();
			editorViewModel.cancelProcessing();
		}
		super.onStop();
	}

	@Override
	public final void onDestroy() {
		// The player is released again here as well as in onStop; the controller is detached in
		// either case.
		if (isChangingConfigurations() == false) {
			if (mediaPlayer != null) {
				mediaPlayer.release();
			}
		}
		if (mediaController != null) {
			mediaController.setMediaPlayer(null);
		}
        final AudioManager am = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        am.abandonAudioFocus(audioFocusListener);
		// The decoded temp file is deleted only when finishing, so recreation keeps it. A failed
		// delete is not reported.
		if (isFinishing()) {
			// clean up the cache, if needed
			try {
				if (tempFilePath != null) {
					File tempFile = new File(tempFilePath);
					tempFile.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
        super.onDestroy();
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu_opt_soundtrack_editor, menu);
		return true;
	}

	@Override
	public final boolean onNavigateUp() {
		onBackPressed();
		return false;
	}

	@Override
	public final boolean onPrepareOptionsMenu(Menu menu) {
		boolean retVal = super.onPrepareOptionsMenu(menu);
		MenuItem fadeItem = menu.findItem(R.id.fade_trimmed);
		if (fadeItem != null)
			fadeItem.setChecked(getPreferences(MODE_PRIVATE).getBoolean(PREF_KEY_FADE_TRIMMED, true));
		return retVal;
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		// The checked state is flipped by hand and the new value saved, so onPrepareOptionsMenu
		// shows it next time.
		if (item.getItemId() == R.id.fade_trimmed) {
			final boolean checked = item.isChecked();
			item.setChecked(! checked);
			getPreferences(MODE_PRIVATE).edit().putBoolean(PREF_KEY_FADE_TRIMMED, (! checked)).apply();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

    // should be called in UI thread
	public final void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * For example, "/x/song.mp3" with bufferMs 1500, maxMs Integer.MAX_VALUE (written as e0),
	 * pitch 2, tempo 0 and rate -1 gives "/x/song__s1500e0__p2t0r-1.wav". The dotIndex > 0 test
	 * keeps a name that starts with a dot whole.
	 */
	public final String buildOutputPath(String path) {
		// Output name: <original name without extension>__s<start>e<end>__p<pitch>t<tempo>r<rate>.wav
		int dotIndex = path.lastIndexOf('.');
		String oriName = (dotIndex > 0) ? path.substring(0, dotIndex) : path;
		String addOn = "__"
					 + "s" + mediaPlayer.bufferMs
					 + "e" + ((mediaPlayer.maxMs == Integer.MAX_VALUE) ? 0 : mediaPlayer.maxMs)
					 + "__"
					 + "p" + pitchShift + "t" + tempoShift + "r" + rateShift;
		return MessageBuilder.concat(oriName + addOn, ".wav");
	}

	/**
	 * The intent carries the URI and the "dest_file_path" extra either way; only the result code
	 * says whether the file exists: RESULT_OK if so, RESULT_FIRST_USER if not.
	 */
	public final void finishWithPath(String destPath) {
		File file = new File(destPath);
		Uri uri = Uri.fromFile(file);
		Intent intent = new Intent();
		intent.setData(uri);
		intent.putExtra("dest_file_path", destPath);
		if (file.exists()) {
			setResult(RESULT_OK, intent);
		} else {
			setResult(RESULT_FIRST_USER, intent);
		}
		finish();
	}

    /**
     * Dispatches on the status ordinal. Case 2 shows or retitles an indeterminate, back-cancelable
     * progress dialog. Case 0 takes the decoded path from data and opens it in an unprepared
     * player. Case 1 finishes the activity, with a toast unless the error is a
     * CancellationException. A null result is ignored.
     */
    public final void onDecodeResult(TaskResult result) {
		if (result != null) {
			final Throwable e = result.error;
			switch (result.status.ordinal()) {
    			case 2:
    				String title = getString(R.string.decode_audio_progress_dlg_title);
    				DecodeCancelListener cancelHandler = new DecodeCancelListener(this, 0);
    				if ((progressDialog != null) && progressDialog.isShowing()) {
    					progressDialog.setTitle(title);
    				} else {
    					progressDialog = ProgressDialog.show(this, title, null, true, true, cancelHandler);
    				}
    				progressDialog.setCanceledOnTouchOutside(false);
    				break;
    			case 0:
    				dismissProgressDialog();
    				tempFilePath = (String) result.data;
    				// open the decoded file in the player if it is not prepared yet
    				if (mediaPlayer == null) break;
    				// A player that is already prepared is left as is, so a redelivered success
    				// does not reopen the file.
    				if (mediaPlayer.isPrepared() || mediaPlayer.isPrepared()) break;
    				try {
						mediaPlayer.path = tempFilePath;
						mediaPlayer.prepare();
						mediaController.show();
						mediaController.setStartMarker(mediaPlayer.bufferMs);
						mediaController.setEndMarker(mediaPlayer.maxMs);
    				} catch (Exception e2) {
						Logger.log(e2);
						Toast.makeText(SoundtrackEditorActivity.this, R.string.open_soundtrack_failed, Toast.LENGTH_LONG).show();
						finish();
    				}
    				break;
    			case 1:
    				dismissProgressDialog();
    				if (e instanceof CancellationException == false) {
        				// notice the error and finish
        				Toast.makeText(getApplicationContext(), R.string.decode_soundtrack_failed, Toast.LENGTH_LONG).show();
        				if (e != null)
        					Logger.log(e);
    				}
    				finish();
    				break;
    			default:
    				break;
			}
		}
	}

    /**
     * The left compound-drawable slot records whether the icon is on, so repeated calls with the
     * same state do nothing.
     */
    public final void updateLockIcon(boolean hasEdits) {
		final Drawable compoundDrawables[] = applyButton.getCompoundDrawables();
		final boolean hasIcon = (compoundDrawables[0] != null);
		final Drawable icon;
		if (hasEdits) {
			if (hasIcon)
				return; // repeating call, so do nothing
			// icon goes on
			if (lockIcon == null) {
				// The icon is built once and mutated before tinting so the tint stays off the
				// shared resource drawable. If the resource cannot be loaded, the field stays
				// null, no icon is shown, and the next call tries again.
				final int tintColor = getColor(R.color.orange4);
				Drawable lockIcon = AppCompatResources.getDrawable(this, R.drawable.ic_lock_white_24dp);
				PorterDuff.Mode mode = PorterDuff.Mode.SRC_ATOP;
				ColorStateList colors = ColorStateList.valueOf(tintColor);
				if (lockIcon == null) {
					lockIcon = null;
				} else {
					lockIcon.mutate();
					lockIcon.setTintList(colors);
					lockIcon.setTintMode(mode);
				}
				this.lockIcon = lockIcon;
			}
			icon = this.lockIcon;
		} else {
			// icon off
			icon = null;
		}
		applyButton.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
	}

	/**
	 * True as soon as any of the three shifts is nonzero.
	 */
	public final boolean hasEdits() {
		return (pitchShift != 0) || (tempoShift != 0) || (rateShift != 0);
	}

}
