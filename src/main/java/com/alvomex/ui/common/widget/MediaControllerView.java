/*
 * A playback control bar that inflates a layout of buttons, a seek bar and time labels, drives a
 * MediaController.MediaPlayerControl, and keeps optional start and end markers in milliseconds
 * that bound where playback resumes. setMediaPlayer stores the player; updateProgress then reads
 * position and duration, scales them onto the seek bar's 0–10000 range, refreshes the time texts
 * and enables each unset marker button only when the current position would be a legal marker.
 * setStartMarker and setEndMarker check candidates against duration, startPosition and the other
 * marker, then post a MarkerPositionRunnable carrying the marker's x pixel. Because alwaysShown is
 * final and true, hide and setAnchorView return at once, and showWithTimeout only marks the view
 * attached and schedules refresh work. Key, touch and trackball events route through
 * togglePlayPause, showWithTimeout and hide.
 */
package com.alvomex.ui.common.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.TooltipCompat;

import com.alvomex.R;

import app.core.AnchorTouchListener;
import app.core.ControlClickListener;
import app.core.ControllerRunnable;
import app.core.LayoutListener;
import app.core.MarkerPositionRunnable;
import app.core.SeekBarListener;
import app.core.TimeFormatter;

public class MediaControllerView extends FrameLayout {
	public static final int	DEFAULT_VALUE			= 0;

	public MediaController.MediaPlayerControl	mediaPlayer;
	public final ImageButton	pauseButton;
	public final ImageButton	fastForwardButton;
	public final ImageButton	rewindButton;
	public final ImageButton	nextButton;
	public final ImageButton	prevButton;
	public final SeekBar		seekBar;
	public final TextView		endTime;
	public final TextView		currTime;
	public ViewGroup			anchorView;
	public boolean				dragging;
	public boolean				attached;

	public final ViewGroup		controllerLayout;
	public final View			endMarkerView;
	public final View			startMarkerView;
	public final ImageButton	endMarkerButton;
	public final ImageButton	startMarkerButton;

	public final TextView		startMarkerText;
	public final TextView		endMarkerText;
	public final TimeFormatter	timeFormatter			= new TimeFormatter(23);

	public OnClickListener		startMarkerClickListener;
	public OnClickListener		endMarkerClickListener;

	/**
	 * Integer.MIN_VALUE means no start marker. updateProgress tests for this exact value, and
	 * Math.max(startPosition, startMarker) then falls back to startPosition.
	 */
	public int					startMarker				= Integer.MIN_VALUE;
	/**
	 * Integer.MAX_VALUE means no end marker, so each Math.min(endMarker, ...) falls back to the
	 * duration.
	 */
	public int					endMarker				= Integer.MAX_VALUE;
	/**
	 * In milliseconds, kept within [0, duration] by setStartPosition; it is the lowest point
	 * playback rewinds to and the base for both marker ranges.
	 */
	public int					startPosition;

	public int					layoutResId				= 0;
	public int					startMarkerIcon			= R.drawable.ic_action_arrow_expand_right_white_24dp;
	public int					startMarkerSetIcon		= R.drawable.ic_action_arrow_collapse_left_white_24dp;
	public int					endMarkerIcon			= R.drawable.ic_action_arrow_expand_left_white_24dp;
	public int					endMarkerSetIcon		= R.drawable.ic_action_arrow_collapse_right_white_24dp;
	public String				defaultStartTip			= null;
	public String				startTip				= null;
	public String				defaultEndTip			= null;
	public String				endTip					= null;

	public final AnchorTouchListener	anchorTouchListener	= new AnchorTouchListener(1, this);

	public final LayoutListener	layoutListener		= new LayoutListener(3, this);

	public final ControllerRunnable	hideRunnable		= new ControllerRunnable(this, 0);
	public final ControllerRunnable	refreshRunnable		= new ControllerRunnable(this, 1);

	public final ControlClickListener	pauseClickListener	= new ControlClickListener(this, 2);

	public final SeekBarListener		seekBarListener		= new SeekBarListener(0, this);

	public final ControlClickListener	rewindClickListener			= new ControlClickListener(this, 0);

	public final ControlClickListener	fastForwardClickListener	= new ControlClickListener(this, 1);

	public boolean						ffRewVisible		= true;
	/**
	 * Being final and true, it makes hide and setAnchorView return at once, makes showWithTimeout
	 * always set attached, and skips the visibility branches in the constructor.
	 */
	public final boolean				alwaysShown			= true;

	public MediaControllerView(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		// The indices below are positions in R.styleable.MediaControllerView. The catch leaves the field
		// defaults in place, and recycle runs on every path.
		final TypedArray a = context.getTheme()
				.obtainStyledAttributes(attrs, R.styleable.MediaControllerView, 0, 0);
		try {
			// Each getResourceId falls back to the listed default when the attribute is not set in
			// XML.
			layoutResId = a.getResourceId(2, R.layout.mc_btns_bottom);
			startMarkerIcon = a.getResourceId(4,
							R.drawable.ic_action_arrow_expand_right_white_24dp);
			startMarkerSetIcon = a.getResourceId(1,
							R.drawable.ic_action_arrow_collapse_left_white_24dp);
			endMarkerIcon = a.getResourceId(3,
							R.drawable.ic_action_arrow_expand_left_white_24dp);
			endMarkerSetIcon = a.getResourceId(0,
							R.drawable.ic_action_arrow_collapse_right_white_24dp);
		} catch (final Exception e) {
		} finally {
			a.recycle();
		}

		final LayoutInflater inflater = LayoutInflater.from(getContext());
		// Guards against a resource id of 0, which cannot be inflated.
		final int layout = layoutResId != 0 ? layoutResId : R.layout.mc_btns_bottom;
		// With attachToRoot true, inflate returns the root, so controllerLayout is this view and
		// the lookups below search its new children.
		controllerLayout = (ViewGroup)inflater.inflate(layout, this, true);

		// The pause, rewind, fast-forward, next and previous buttons are optional and
		// null-checked. The seek bar, time labels and marker views are used without checks here
		// and in updateProgress and clearStartMarker, so the layout must contain them.
		pauseButton = controllerLayout.findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.requestFocus();
			pauseButton.setOnClickListener(pauseClickListener);
		}

		fastForwardButton = controllerLayout.findViewById(R.id.ffwd);
		if (fastForwardButton != null) {
			fastForwardButton.setOnClickListener(fastForwardClickListener);
			if (!alwaysShown)
				fastForwardButton.setVisibility(ffRewVisible ? VISIBLE : GONE);
			TooltipCompat.setTooltipText(fastForwardButton, getContext().getString(R.string.tooltip_btn_ffwd));
		}

		rewindButton = controllerLayout.findViewById(R.id.rew);
		if (rewindButton != null) {
			rewindButton.setOnClickListener(rewindClickListener);
			if (!alwaysShown)
				rewindButton.setVisibility(ffRewVisible ? VISIBLE : GONE);
			TooltipCompat.setTooltipText(rewindButton, getContext().getString(R.string.tooltip_btn_rew));
		}

		nextButton = controllerLayout.findViewById(R.id.next);
		if (nextButton != null && !alwaysShown)
			nextButton.setVisibility(View.GONE);

		prevButton = controllerLayout.findViewById(R.id.prev);
		if (prevButton != null && !alwaysShown)
			prevButton.setVisibility(View.GONE);

		seekBar = controllerLayout.findViewById(R.id.seekBar);
		seekBar.setOnSeekBarChangeListener(seekBarListener);
		// Progress runs from 0 to 10000, not in milliseconds. For example, position 30000 of a
		// 120000 ms duration becomes 10000 * 30000 / 120000 = 2500.
		seekBar.setMax(1000 * 10);

		endTime = controllerLayout.findViewById(R.id.time);
		currTime = controllerLayout.findViewById(R.id.time_current);

		// Next and Prev are always disabled
		if (nextButton != null) {
			nextButton.setOnClickListener(null);
			nextButton.setEnabled(false);
		}
		if (prevButton != null) {
			prevButton.setOnClickListener(null);
			prevButton.setEnabled(false);
		}

		startMarkerText = controllerLayout.findViewById(R.id.start_marker_val);
		endMarkerText = controllerLayout.findViewById(R.id.end_marker_val);
		endMarkerView = controllerLayout.findViewById(R.id.endMarker);
		startMarkerView = controllerLayout.findViewById(R.id.startMarker);
		endMarkerButton = controllerLayout.findViewById(R.id.end_marker_btn);
		startMarkerButton = controllerLayout.findViewById(R.id.start_marker_btn);

		// The marker click listener fields are still null here, so this leaves both marker buttons
		// disabled until a caller assigns listeners and calls this method again.
		updateMarkerListeners();

		getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

		// Puts both markers into their unset state: sentinel value, hidden views, the default icon
		// and the default tooltip (still null at this point).
		clearStartMarker();
		clearEndMarker();
	}

	/**
	 * A legal end marker lies at least 500 ms before the end and at least 500 ms after the later
	 * of startPosition and the start marker. With a 60000 ms duration, startPosition 0 and no
	 * start marker, the range is [500, 59500]. With a start marker at 10000, it is [10500, 59500].
	 * If there is no player, or the duration is zero or negative, nothing is legal.
	 */
	public final boolean isValidEndMarker(final int msec) {
		final int duration = mediaPlayer == null ? 0 : mediaPlayer.getDuration();
		if (duration <= 0)
			return false;

		return msec <= duration - 1000/2 && msec >= Math.max(startPosition, startMarker) + 1000/2;
	}

	/**
	 * A legal start marker lies at least 500 ms after startPosition (taken as no lower than 0) and
	 * at least 500 ms before the end marker or the duration, whichever is earlier. With duration
	 * 60000 and an end marker at 20000, the range is [500, 19500].
	 */
	public final boolean isValidStartMarker(final int msec) {
		final int duration = mediaPlayer == null ? 0 : mediaPlayer.getDuration();
		if (duration <= 0)
			return false;

		return msec >= Math.max(0, startPosition) + 1000/2 && msec <= Math.min(endMarker, duration) - 1000/2;
	}

	public final void clearEndMarker() {
		endMarker = Integer.MAX_VALUE;
		endMarkerView.setVisibility(View.INVISIBLE);
		endMarkerText.setVisibility(View.INVISIBLE);

		endMarkerButton.setImageResource(endMarkerIcon);
		TooltipCompat.setTooltipText(endMarkerButton, defaultEndTip);
	}

	public final void clearStartMarker() {
		startMarker = Integer.MIN_VALUE;
		startMarkerView.setVisibility(View.INVISIBLE);
		startMarkerText.setVisibility(View.INVISIBLE);

		startMarkerButton.setImageResource(startMarkerIcon);
		TooltipCompat.setTooltipText(startMarkerButton, defaultStartTip);
	}

	// Handles media, volume and navigation keys.
	@Override
	public final boolean dispatchKeyEvent(final KeyEvent event) {
		final int keyCode = event.getKeyCode();
		// Only the first ACTION_DOWN counts, so key repeats and ACTION_UP are consumed by the
		// branches below but trigger nothing.
		final boolean uniqueDown = event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN;
		if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
						|| keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
						|| keyCode == KeyEvent.KEYCODE_SPACE) {
			if (uniqueDown) {
				togglePlayPause();
				showWithTimeout(3000);
				if (pauseButton != null) {
					pauseButton.requestFocus();
				}
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
			if (uniqueDown && mediaPlayer != null && !mediaPlayer.isPlaying()) {
				mediaPlayer.start();
				updatePlayPauseButton();
				showWithTimeout(3000);
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP
						|| keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
			if (uniqueDown && mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				updatePlayPauseButton();
				showWithTimeout(3000);
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
						|| keyCode == KeyEvent.KEYCODE_VOLUME_UP
						|| keyCode == KeyEvent.KEYCODE_VOLUME_MUTE
						|| keyCode == KeyEvent.KEYCODE_CAMERA) {
			// Volume, mute and camera keys pass straight through without restarting the show
			// timeout.
			return super.dispatchKeyEvent(event);
		} else if (keyCode == KeyEvent.KEYCODE_BACK
						|| keyCode == KeyEvent.KEYCODE_MENU) {
			if (uniqueDown) {
				hide();
			}
			return true;
		}
		// Any other key keeps the controller visible for 3 s before normal dispatch.
		showWithTimeout(3000);
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Only disables controls the player cannot support and never re-enables them. Re-enabling
	 * comes from setEnabled, which calls this method last so that player capabilities win. The
	 * seek bar is disabled only when seeking works in neither direction.
	 */
	public final void updateButtonStates() {
		if (mediaPlayer != null)
			try {
				if (pauseButton != null && !mediaPlayer.canPause()) {
					pauseButton.setEnabled(false);
				}
				if (rewindButton != null && !mediaPlayer.canSeekBackward()) {
					rewindButton.setEnabled(false);
				}
				if (fastForwardButton != null && !mediaPlayer.canSeekForward()) {
					fastForwardButton.setEnabled(false);
				}
				if (seekBar != null && !mediaPlayer.canSeekBackward() && !mediaPlayer.canSeekForward()) {
					seekBar.setEnabled(false);
				}
			} catch (final IncompatibleClassChangeError ex) {
				// We were given an old version of the interface, that doesn't have
				// the canPause/canSeekXYZ methods. This is OK, it just means we
				// assume the media can be paused and seeked, and so we don't disable
				// the buttons.
			}
	}

	/**
	 * When resuming, playback is pulled back to the later of startPosition and the start marker if
	 * it sits before that point, or at or past the earlier of the end marker and duration - 1. For
	 * example, with a start marker at 5000, an end marker at 20000 and a current position of
	 * 20000, it seeks to 5000 and then starts.
	 */
	public final void togglePlayPause() {
		if (mediaPlayer == null)
			return;

		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		} else {
			int pos = mediaPlayer.getCurrentPosition();
			final int max = mediaPlayer.getDuration();
			final int maxSeek = Math.min(endMarker, max - 1);
			if (pos >= maxSeek || pos < Math.max(startPosition, startMarker)) {
				pos = Math.max(startPosition, startMarker);
				mediaPlayer.seekTo(pos);
			}
			mediaPlayer.start();
		}
		updatePlayPauseButton();
		updateProgress();
	}

	/**
	 * Takes seek-bar progress units, not milliseconds; a negative argument means the current
	 * progress. The value is scaled across the track width without padding, then offset by the
	 * bar's left edge and left padding. For example, width 1032 with 16 px padding on each side
	 * gives a 1000 px track; progress 2500 at left 20 yields 250 + 20 + 16 = 286.
	 */
	public final int positionToX(int pos) {
		if (pos < 0)
			pos = seekBar.getProgress();
		final int roughTime = pos;
		final int max = seekBar.getMax();
		final int bckgrndPadding = seekBar.getPaddingLeft() + seekBar.getPaddingRight();
		final int width = seekBar.getWidth() - bckgrndPadding;
		final int left = seekBar.getLeft();
		return roughTime * width / max + left + seekBar.getPaddingLeft();
	}

	@Override
	public CharSequence getAccessibilityClassName() {
		return MediaController.class.getName();
	}

	public int getEndMarkerPos() {
		return endMarker;
	}

	public final int getSeekStep() {
		return 500;
	}

	public int getStartMarkerPos() {
		return startMarker;
	}

	public int getStartPosition() {
		return startPosition;
	}

	public final void hide() {
		// With alwaysShown true this always returns here. Otherwise the refresh callbacks stop and
		// the view leaves the anchor, and attached is cleared even if removeView throws.
		if (alwaysShown || anchorView == null)
			return;

		if (attached)
			try {
				removeCallbacks(refreshRunnable);
				anchorView.removeView(this);
			} catch (final IllegalArgumentException ex) {
			}
		attached = false;
	}

	/**
	 * The listener fields are public, so assigning them has no effect until this method runs. A
	 * button is enabled exactly when its listener is non-null.
	 */
	public final void updateMarkerListeners() {
		if (startMarkerButton != null) {
			startMarkerButton.setOnClickListener(startMarkerClickListener);
			startMarkerButton.setEnabled(startMarkerClickListener != null);
		}
		if (endMarkerButton != null) {
			endMarkerButton.setOnClickListener(endMarkerClickListener);
			endMarkerButton.setEnabled(endMarkerClickListener != null);
		}
	}

	/**
	 * An invalid position leaves all state unchanged and returns false. A valid one is converted
	 * to seek-bar units before positionToX, e.g. 30000 of 120000 ms gives 2500. The resulting
	 * pixel is posted so it is applied on the UI thread after the current pass.
	 */
	public final boolean setEndMarker(final int pos) {
		final boolean valid = isValidEndMarker(pos);
		if (!valid)
			return false;

		endMarker = pos;
		final String str = timeFormatter.format(pos, 1);
		endMarkerText.setText(str);
		endMarkerButton.setImageResource(endMarkerSetIcon);
		TooltipCompat.setTooltipText(endMarkerButton, endTip);

		final int duration = mediaPlayer == null ? 0 : mediaPlayer.getDuration();
		final float posX = positionToX(duration > 0 ?
				(int)((float)seekBar.getMax() * pos / duration) : 0);

		post(new MarkerPositionRunnable(this, posX, 1));

		return true;
	}

	/**
	 * Works like setEndMarker but with the start-marker range, text, icon and tooltip, and passes
	 * 0 instead of 1 to MarkerPositionRunnable.
	 */
	public final boolean setStartMarker(final int pos) {
		final boolean valid = isValidStartMarker(pos);
		if (!valid)
			return false;

		startMarker = pos;
		final String str = timeFormatter.format(pos, 1);
		startMarkerText.setText(str);
		startMarkerButton.setImageResource(startMarkerSetIcon);
		TooltipCompat.setTooltipText(startMarkerButton, startTip);

		final int duration = mediaPlayer == null ? 0 : mediaPlayer.getDuration();
		final float posX = positionToX(duration > 0 ?
				(int)((float)seekBar.getMax() * pos / duration) : 0);

		post(new MarkerPositionRunnable(this, posX, 0));

		return true;
	}

	public final void show() {
		showWithTimeout(3000);
	}

	// Show the controller on screen. It will go away
	// automatically after 'timeout' milliseconds of inactivity.
	public final void showWithTimeout(final int timeout) {
		// The controller attaches only when there is an anchor. A RelativeLayout anchor needs its
		// own LayoutParams with ALIGN_PARENT_BOTTOM; any other anchor gets FrameLayout params with
		// bottom gravity.
		if (!attached && anchorView != null) {
			updateProgress();
			if (pauseButton != null) {
				pauseButton.requestFocus();
			}
			updateButtonStates();

			ViewGroup.MarginLayoutParams tlp = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
					Gravity.BOTTOM);

			if (anchorView instanceof RelativeLayout) {
				tlp = new RelativeLayout.LayoutParams((ViewGroup.LayoutParams)tlp);
				((RelativeLayout.LayoutParams)tlp).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			}

			anchorView.addView(this, tlp);
			attached = true;
		}
		if (alwaysShown)
			attached = true;

		updatePlayPauseButton();

		if (currTime != null) {
			final int pos = mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
			final String str = timeFormatter.format(pos, 0);
			currTime.setText(str);
		}

		// Removing before posting keeps at most one refresh pending.
		removeCallbacks(refreshRunnable);
		post(refreshRunnable);

		// A timeout of 0 schedules no automatic hide; onTouchEvent uses this while a finger is
		// down.
		if (anchorView != null && timeout != 0) {
			removeCallbacks(hideRunnable);
			postDelayed(hideRunnable, timeout);
		}
	}

	public final void updatePlayPauseButton() {
		if (controllerLayout == null || pauseButton == null)
			return;

		// The play icon also shows when there is no player.
		if (mediaPlayer != null && mediaPlayer.isPlaying())
			pauseButton.setImageResource(R.drawable.ic_pause_white_24dp);
		else
			pauseButton.setImageResource(R.drawable.ic_play_white_24dp);
	}

	/**
	 * Returns the current position in ms, or 0 with no player. While the user drags the seek bar,
	 * the method skips everything so it does not overwrite the thumb.
	 */
	public final long updateProgress() {
		if (mediaPlayer == null || dragging)
			return 0;

		final int position = mediaPlayer.getCurrentPosition();
		final int duration = mediaPlayer.getDuration();

		// While a marker is unset, its button is enabled only when the current position would be a
		// legal marker, the controller is enabled and the button has a click listener.
		if (endMarker == Integer.MAX_VALUE) {
			final boolean validEnd = isValidEndMarker(position);
			endMarkerButton.setEnabled(validEnd && isEnabled() && endMarkerClickListener != null);
		}

		if (startMarker == Integer.MIN_VALUE) {
			final boolean validStart = isValidStartMarker(position);
			startMarkerButton.setEnabled(validStart && isEnabled() && startMarkerClickListener != null);
		}

		if (seekBar != null) {
			if (duration > 0) {
				// Uses float math so that max * position cannot overflow int for long media.
				final int pos = (int)((float)seekBar.getMax() * position / duration);
				seekBar.setProgress(pos);
			}
			final int percent = mediaPlayer.getBufferPercentage();
			// The buffer percentage times 100 maps 0–100 onto the 0–10000 seek range.
			seekBar.setSecondaryProgress(percent * 100);
			endTime.setText(timeFormatter.format(duration, 0));
			// The time labels are updated only when a seek bar exists, and are then used without
			// null checks.
			currTime.setText(timeFormatter.format(position, 0));
		}
		return position;
	}

	@Override
	public final void onAttachedToWindow() {
		super.onAttachedToWindow();
		// When the view enters a window while media is already playing, the controls appear
		// immediately with the 3 s timeout.
		if (mediaPlayer != null && mediaPlayer.isPlaying())
			show();
	}

	@Override
	public final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	public final void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	public final boolean onTouchEvent(final MotionEvent ev) {
		// ACTION_DOWN shows with no timeout, ACTION_UP restarts the 3 s countdown and
		// ACTION_CANCEL hides. The event is always consumed.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			showWithTimeout(0);
			break;
		case MotionEvent.ACTION_UP:
			showWithTimeout(3000);
			break;
		case MotionEvent.ACTION_CANCEL:
			hide();
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public final boolean onTrackballEvent(final MotionEvent ev) {
		showWithTimeout(3000);
		// Returning false lets the trackball event continue to other handlers after the timeout is
		// refreshed.
		return false;
	}

	public void setAnchorView(final ViewGroup view) {
		// With alwaysShown true this always returns here. Otherwise the touch listener moves to
		// the new anchor, and the controller detaches and reattaches only if it was attached
		// before.
		if (alwaysShown || view == anchorView)
			return;

		final boolean wasAttached = attached;
		if (anchorView != null)
			anchorView.setOnTouchListener(null);

		if (attached)
			hide();
		anchorView = view;

		if (anchorView != null) {
			anchorView.setOnTouchListener(anchorTouchListener);
			if (wasAttached)
				show();
		}
	}

	@Override
	public void setEnabled(final boolean enabled) {
		if (pauseButton != null) {
			pauseButton.setEnabled(enabled);
		}
		if (fastForwardButton != null) {
			fastForwardButton.setEnabled(enabled);
		}
		if (rewindButton != null) {
			rewindButton.setEnabled(enabled);
		}
		if (nextButton != null) {
			// Next and previous stay disabled whatever the requested state.
			nextButton.setEnabled(false);
		}
		if (prevButton != null) {
			prevButton.setEnabled(false);
		}
		if (startMarkerButton != null) {
			startMarkerButton.setEnabled(enabled && startMarkerClickListener != null);
		}
		if (endMarkerButton != null) {
			endMarkerButton.setEnabled(enabled && endMarkerClickListener != null);
		}
		if (seekBar != null) {
			seekBar.setEnabled(enabled);
		}
		// Runs after the enables above so that controls the player cannot support end up disabled.
		updateButtonStates();
		super.setEnabled(enabled);
	}

	public void setFfRewButtonsVisible(final boolean visible) {
		ffRewVisible = visible;
	}

	/**
	 * May be called with null, which shows the play icon and makes updateProgress return 0.
	 */
	public void setMediaPlayer(final MediaController.MediaPlayerControl player) {
		mediaPlayer = player;
		updatePlayPauseButton();
		updateProgress();
	}

	  /**
	   * Set the displayed title for the media item
	   */
	public void setMediaTitle(final String title) {
	final TextView txt = findViewById(R.id.track_name);
	if (txt == null)
		return;

	// Tint the compound drawables with the text color
	final ColorStateList color = txt.getTextColors();
	final PorterDuff.Mode mode = PorterDuff.Mode.SRC_IN;
	for (final Drawable d : txt.getCompoundDrawables()) {
		if (d != null) {
			// mutate gives this drawable its own state, so the tint does not spread to other users
			// of the same resource.
			d.mutate();
			d.setTintList(color);
			d.setTintMode(mode);
		}
	}
	// A null title hides the label but keeps its layout space.
	txt.setVisibility( title == null ? View.INVISIBLE : View.VISIBLE);
	txt.setText(title);
  }

	public void setStartPosition(final int pos) {
		// Clamps to [0, duration], e.g. -200 becomes 0 and 90000 with a 60000 ms duration becomes
		// 60000. The upper bound applies only when a player is set.
		startPosition = Math.max(0, pos);

		if (mediaPlayer != null)
			startPosition = Math.min(mediaPlayer.getDuration(), startPosition);

		updateProgress();
	}
}
