/*
 * A playback overlay with play/pause, 500 ms rewind and fast-forward buttons, a seek bar and one
 * stop marker, all working inside a window from minPosition to the player's duration.
 * setAnchorView inflates and binds the child views, and show then attaches the overlay to the
 * anchor at the bottom. The seek bar runs from 0 to 1000 and is scaled linearly onto that window,
 * both when the user drags it and when updateProgress redraws it. A StopTimerHandler built with
 * this view is sent message 2 whenever the overlay is shown or a drag ends, and message 1 after
 * the show timeout. The public static accessors let that handler and the listener classes reach
 * private state.
 */
package com.alvomex.timer;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alvomex.R;

import java.util.Formatter;
import java.util.Locale;

import unnamed.StopMarkerView;
import unnamed.StopTimerHandler;
import unnamed.StopTimerListener;

/**
 * A view containing controls for a MediaPlayer. Typically contains the
 * buttons like "Play/Pause" and provides a progressBar that updates in
 * real time.
 * <p/>
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class StopTimerControllerView extends FrameLayout
{
	private ImageButton playButton;
	public ImageButton rewButton;
	public ImageButton ffwdButton;
	private ImageButton prevButton;
	private ImageButton nextButton;

	private LinearLayout stopMarkerLayout;

	/**
	 * Used to get the layout inflater and to build stop marker views.
	 */
	private Context context;
	private ViewGroup anchorView;
	/**
	 * Only the XML constructor sets this; when true, bindViews leaves the seek and next/prev
	 * button visibility as the layout defines it.
	 */
	private boolean embedded;
	/**
	 * Set when show adds this view to anchorView and cleared when Back or Menu removes it, so show
	 * attaches it only once.
	 */
	private boolean attached;

	public ProgressBar progressBar;
	private TextView durationText;
	/**
	 * The formatter writes into timeBuilder; formatTime empties the builder before each use and
	 * returns a String, so earlier results are not overwritten.
	 */
	StringBuilder timeBuilder;
	Formatter formatter;

	public TextView stopPosText;
	private TextView currentTimeText;
	/**
	 * Player time in ms that maps to progress 0 and is the lowest point that rewind and a pending
	 * seek can reach.
	 */
	private int minPosition;

	private boolean showSeekButtons;
	private boolean nextPrevHidden;

	private StopTimerControllerView$MediaPlayerControl mediaPlayer;
	private StopTimerListener listener;
	private View.OnClickListener nextListener;
	private View.OnClickListener prevListener;
	private boolean dragging;
	/**
	 * When true, the next start from togglePlayback first seeks to minPosition; setMediaPlayer
	 * clears it.
	 */
	public boolean seekPending;

	private android.os.Handler handler = new StopTimerHandler(this);

	// Static accessors used by the handler and listener classes
	public static String formatTimeFor(StopTimerControllerView view, int timeMs)
	{
		return view.formatTime(timeMs);
	}

	public static void togglePlaybackFor(StopTimerControllerView view)
	{
		view.togglePlayback();
	}

	/**
	 * Returns the value it stores so a caller can set the flag and use it in the same expression.
	 */
	public static boolean setDragging(StopTimerControllerView view, boolean dragging)
	{
		view.dragging = dragging;
		return dragging;
	}

	public static Handler handlerOf(StopTimerControllerView view)
	{
		return view.handler;
	}

	public static StopTimerControllerView$MediaPlayerControl mediaPlayerOf(StopTimerControllerView view)
	{
		return view.mediaPlayer;
	}

	public static int minPositionOf(StopTimerControllerView view)
	{
		return view.minPosition;
	}

	public static TextView currentTimeTextOf(StopTimerControllerView view)
	{
		return view.currentTimeText;
	}

	/**
	 * Returns the player's current position, or 0 while dragging or when no player is set.
	 */
	public static int updateProgressFor(StopTimerControllerView view)
	{
		return view.updateProgress();
	}

	public static boolean isDragging(StopTimerControllerView view)
	{
		return view.dragging;
	}

	public static boolean isAttached(StopTimerControllerView view)
	{
		return view.attached;
	}

	public StopTimerControllerView(Context context)
	{
		this(context, (byte)0);
	}

	/**
	 * Leaves embedded false, so bindViews applies showSeekButtons and hides next/prev; minPosition
	 * starts at 0.
	 */
	private StopTimerControllerView(Context context, byte b)
	{
		super(context);
		this.context = context;
		this.showSeekButtons = true;
	}

	private View rootView = null;

	/**
	 * Constructor for XML inflation, which marks the view as embedded; children are bound only
	 * after setAnchorView, because rootView is still null when onFinishInflate runs.
	 */
	public StopTimerControllerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		this.showSeekButtons = true;
		this.embedded = true;
	}

	public StopTimerControllerView(Context context, int minPosition, StopTimerListener listener)
	{
		this(context, (byte)0);
		this.minPosition = minPosition;
		this.listener = listener;
	}

	@Override
	public void onFinishInflate()
	{
		if (rootView != null)
		{
			bindViews(rootView);
		}
	}

	/**
	 * Clears any pending seek for the new player; the icon refreshes only if setAnchorView has
	 * already bound the views.
	 */
	public void setMediaPlayer(StopTimerControllerView$MediaPlayerControl player)
	{
		mediaPlayer = player;
		seekPending = false;
		updatePlayPauseButton();
	}

	/**
	 * Set the view that acts as the anchor for the control view.
	 * This can for example be a VideoView, or your Activity's main view.
	 *
	 * @param view The view to which to anchor the controller when it is visible.
	 */
	public void setAnchorView(ViewGroup view)
	{
		anchorView = view;

		FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		// Clearing old children first makes repeated calls replace the inflated layout instead of
		// stacking a second copy.
		removeAllViews();
		LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflate.inflate(R.layout.media_controller, null);
		bindViews(rootView);
		addView(rootView, frameParams);
	}

	/**
	 * Looks up each child and wires its listener, null-checking most views; stopMarkerLayout and
	 * stopPosText are used later without checks, so the layout must contain them.
	 */
	private void bindViews(View v)
	{
		playButton = (ImageButton) v.findViewById(R.id.stop_timer_play_btn);
		if (playButton != null)
		{
			playButton.requestFocus();
			playButton.setOnClickListener(playPauseListener);
		}

		ffwdButton = (ImageButton) v.findViewById(R.id.ffwd);
		if (ffwdButton != null)
		{
			ffwdButton.setOnClickListener(ffwdListener);
			if (!embedded)
			{
				ffwdButton.setVisibility(this.showSeekButtons ? VISIBLE : GONE);
			}
		}

		rewButton = (ImageButton) v.findViewById(R.id.rew);
		if (rewButton != null)
		{
			rewButton.setOnClickListener(rewListener);
			if (!embedded)
			{
				rewButton.setVisibility(this.showSeekButtons ? VISIBLE : GONE);
			}
		}

		// Hidden unless embedded or nextPrevHidden is set
		nextButton = (ImageButton) v.findViewById(R.id.next);
		if (nextButton != null && !embedded && !this.nextPrevHidden)
		{
			nextButton.setVisibility(GONE);
		}
		prevButton = (ImageButton) v.findViewById(R.id.prev);
		if (prevButton != null && !embedded && !this.nextPrevHidden)
		{
			prevButton.setVisibility(GONE);
		}

		progressBar = (SeekBar) v.findViewById(R.id.mediacontroller_progress);
		if (progressBar != null)
		{
			if (progressBar instanceof SeekBar)
			{
				SeekBar seeker = (SeekBar) progressBar;
				seeker.setOnSeekBarChangeListener(seekListener);
			}
			// A range of 1000 lets progress be read as parts per thousand of the
			// minPosition-to-duration window.
			progressBar.setMax(1000);
		}

		durationText = (TextView) v.findViewById(R.id.time);
		currentTimeText = (TextView) v.findViewById(R.id.time_current);

		timeBuilder = new StringBuilder();
		formatter = new Formatter(timeBuilder, Locale.getDefault());
		installPrevNextListeners();

		stopMarkerLayout = (LinearLayout) v.findViewById(R.id.stopMarkerLayout);
		stopPosText = (TextView)v.findViewById(R.id.stop_at_pos);
	}

	/**
	 * Needs a player and bound views. Example: minPosition 0, duration 60000, marker 30000 and
	 * width 600 give x = 300. The product is formed as a long so ms times pixels cannot overflow,
	 * and a duration equal to minPosition puts the marker at the right edge instead of dividing by
	 * zero.
	 */
	public void setStopMarker(int stopMarkerMs)
	{
		removeStopMarker();
		int totalDuration = mediaPlayer.getDuration();
		if (totalDuration > 0)
		{
			int layoutWidth = stopMarkerLayout.getWidth();
			int x = totalDuration == minPosition ? layoutWidth
					: (int) (((long) (stopMarkerMs - minPosition) * layoutWidth) / (totalDuration - minPosition));

			StopMarkerView marker = new StopMarkerView(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(10, -1);
			lp.setMargins(x, 0, 0, 0);
			marker.setLayoutParams(lp);
			stopMarkerLayout.addView(marker);

			stopPosText.setText(formatTime(stopMarkerMs));
			lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			// Past the midpoint, the time label moves 30 px left of the marker.
			if (x > layoutWidth / 2)
			{
				x = x - 30;
			}

			lp.setMargins(x, 0, 0, 0);
			stopPosText.setLayoutParams(lp);
			stopPosText.setVisibility(VISIBLE);
		}
	}

	/**
	 * Removes only the first child; setStopMarker calls this before adding, so at most one marker
	 * stays.
	 */
	public final void removeStopMarker()
	{
		if (stopMarkerLayout.getChildCount() > 0)
		{
			stopMarkerLayout.removeViewAt(0);
		}
	}

	public final void enableControls()
	{
		ffwdButton.setEnabled(true);
		rewButton.setEnabled(true);
		progressBar.setEnabled(true);
	}

	/**
	 * Step in ms for rewind and fast-forward.
	 */
	public final int getSeekStep()
	{
		return 500;
	}

	private OnClickListener playPauseListener = new OnClickListener()
	{
		public void onClick(View v)
		{
			togglePlayback();
			show(3000);
		}
	};

	private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener()
	{
		public void onStartTrackingTouch(SeekBar bar)
		{
			// A one-hour timeout keeps the overlay up while dragging, and removing message 2 holds
			// it back until onStopTrackingTouch sends it again.
			show(3600000);
			dragging = true;
			handler.removeMessages(2);
		}

		public void onProgressChanged(SeekBar bar, int progress, boolean fromUser)
		{
			// Only user moves seek the player; the setProgress calls in updateProgress arrive with
			// fromUser false, so they do not seek back into the player.
			if (mediaPlayer != null && fromUser)
			{
				// Maps over minPosition..duration, e.g. min 0, duration 60000 and progress 250 give 15000.
				long newPos = minPosition + (long) (mediaPlayer.getDuration() - minPosition) * progress / 1000L;
				mediaPlayer.seekTo((int)newPos);
				if (currentTimeText != null)
				{
					currentTimeText.setText(formatTime((int)newPos));
				}
			}
		}

		public void onStopTrackingTouch(SeekBar bar)
		{
			// dragging must be cleared first, because updateProgress does nothing while it is set.
			dragging = false;
			updateProgress();
			updatePlayPauseButton();
			show(3000);
			handler.sendEmptyMessage(2);
		}
	};

	private void installPrevNextListeners()
	{
		if (nextButton != null)
		{
			nextButton.setOnClickListener(nextListener);
			nextButton.setEnabled(nextListener != null);
		}

		if (prevButton != null)
		{
			prevButton.setOnClickListener(prevListener);
			prevButton.setEnabled(prevListener != null);
		}
	}

	/**
	 * Steps back 500 ms, clamped at minPosition; for example, min 500 and position 700 give 200,
	 * which is clamped to 500.
	 */
	private OnClickListener rewListener = new OnClickListener()
	{
		public void onClick(View v)
		{
			enableControls();

			int pos = mediaPlayer.getCurrentPosition();
			pos -= getSeekStep();
			if (pos < minPosition)
			{
				pos = minPosition;
			}

			mediaPlayer.seekTo(pos);
			updateProgress();
		}
	};

	/**
	 * Steps forward 500 ms, clamped to one second before the end; for example, duration 10000 and
	 * position 9200 give 9700, which becomes 9000.
	 */
	private OnClickListener ffwdListener = new OnClickListener()
	{
		public void onClick(View v)
		{
			int pos = mediaPlayer.getCurrentPosition();
			pos += getSeekStep();
			if (pos > (mediaPlayer.getDuration() - 1000))
			{
				pos = mediaPlayer.getDuration() - 1000;
			}

			mediaPlayer.seekTo(pos);
			updateProgress();
		}
	};

	/**
	 * A timeout of 0 schedules no message 1 and leaves any earlier one queued; otherwise the
	 * earlier one is replaced.
	 */
	public final void show(int timeout)
	{
		if (!attached && anchorView != null)
		{
			updateProgress();
			if (playButton != null)
			{
				playButton.requestFocus();
			}

			FrameLayout.LayoutParams tlp = new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);

			anchorView.addView(this, tlp);
			attached = true;
		}

		updatePlayPauseButton();
		if (currentTimeText != null && mediaPlayer != null)
		{
			currentTimeText.setText(formatTime(mediaPlayer.getCurrentPosition()));
		}

		handler.sendEmptyMessage(2);
		Message msg = handler.obtainMessage(1);
		if (timeout != 0)
		{
			handler.removeMessages(1);
			handler.sendMessageDelayed(msg, timeout);
		}
	}

	/**
	 * Example: 3723456 ms gives 3723 s and 4 tenths, so 1 h, 2 min, 3 s becomes "1:02:03.4"; 65432
	 * ms becomes "01:05.4".
	 */
	private String formatTime(int durationMillis)
	{
		int totalSeconds = durationMillis / 1000;
		int z = (durationMillis % 1000) / 100;

		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;

		timeBuilder.setLength(0);
		return hours > 0 ?
				formatter.format("%d:%02d:%02d.%d", hours, minutes, seconds, z).toString() :
				formatter.format("%02d:%02d.%d", minutes, seconds, z).toString();
	}

	public final int updateProgress()
	{
		int position = 0;
		if (mediaPlayer != null && !dragging)
		{
			position = mediaPlayer.getCurrentPosition();
			int duration = mediaPlayer.getDuration();
			if (progressBar != null)
			{
				if (duration > 0)
				{
					// Example: min 0, duration 60000 and position 15000 give 250; a duration equal
					// to minPosition shows a full bar instead of dividing by zero.
					long pos = duration == minPosition ? 1000 : (1000L * (position - minPosition)) / (duration - minPosition);
					progressBar.setProgress((int) pos);
				}
				progressBar.setSecondaryProgress(0);
			}
			if (durationText != null)
			{
				// Shows the remaining time with a leading minus sign.
				durationText.setText("-" + formatTime(duration - position));
			}
			if (currentTimeText != null)
			{
				currentTimeText.setText(formatTime(position));
			}
		}

		return position;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Consumes every touch and restarts the 3 s timeout.
		show(3000);
		return true;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent ev)
	{
		show(3000);
		// Returning false lets the trackball event go on to other handlers after the timeout
		// restarts.
		return false;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// With no player, every key is swallowed.
		if (mediaPlayer == null) return true;

		int keyCode = event.getKeyCode();
		// Only the first down press acts; repeats and key-up events are consumed without acting.
		final boolean uniqueDown = event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN;

		if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK ||
				keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE ||
				keyCode == KeyEvent.KEYCODE_SPACE)
		{
			if (uniqueDown)
			{
				togglePlayback();
				show(3000);
				if (playButton != null)
				{
					playButton.requestFocus();
				}
			}
			return true;
		}
		else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY)
		{
			if (uniqueDown && !mediaPlayer.isPlaying())
			{
				mediaPlayer.start();
				updatePlayPauseButton();
				show(3000);
			}
			return true;
		}
		else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP ||
				keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE)
		{
			if (uniqueDown && mediaPlayer.isPlaying())
			{
				mediaPlayer.pause();
				updatePlayPauseButton();
				show(3000);
			}
			return true;
		}
		else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ||
				keyCode == KeyEvent.KEYCODE_VOLUME_UP ||
				keyCode == KeyEvent.KEYCODE_VOLUME_MUTE)
		{
			// Volume keys pass through without restarting the timeout.
			return super.dispatchKeyEvent(event);
		}
		else if (keyCode == KeyEvent.KEYCODE_BACK ||
				keyCode == KeyEvent.KEYCODE_MENU)
		{
			if (uniqueDown && anchorView != null)
			{
				try
				{
					anchorView.removeView(this);
					handler.removeMessages(2);
				}
				catch (IllegalArgumentException ex)
				{
				}
				// attached is cleared even if removeView threw, so the next show adds the view
				// again.
				attached = false;
			}
			return true;
		}

		show(3000);
		return super.dispatchKeyEvent(event);
	}

	public final void updatePlayPauseButton()
	{
		// rootView is set only by setAnchorView, so a view used only from XML never changes its
		// icon.
		if (rootView != null && playButton != null && mediaPlayer != null)
		{
			if (mediaPlayer.isPlaying())
				playButton.setImageResource(R.drawable.button_pause);
			else
				playButton.setImageResource(R.drawable.button_play);
		}
	}

	private void togglePlayback()
	{
		if (mediaPlayer != null)
		{
			if (mediaPlayer.isPlaying())
			{
				mediaPlayer.pause();
			}
			else
			{
				if (seekPending)
				{
					mediaPlayer.seekTo(minPosition);
					seekPending = false;
				}
				mediaPlayer.start();
			}
			updatePlayPauseButton();
		}
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		if (playButton != null)
		{
			playButton.setEnabled(enabled);
		}
		if (ffwdButton != null)
		{
			ffwdButton.setEnabled(enabled);
		}
		if (rewButton != null)
		{
			rewButton.setEnabled(enabled);
		}
		if (nextButton != null)
		{
			// Next and previous stay disabled unless a listener is set for them.
			nextButton.setEnabled(enabled && nextListener != null);
		}
		if (prevButton != null)
		{
			prevButton.setEnabled(enabled && prevListener != null);
		}
		if (progressBar != null)
		{
			progressBar.setEnabled(enabled);
		}
		super.setEnabled(enabled);
	}

	@Override
	public void onInitializeAccessibilityEvent(AccessibilityEvent event)
	{
		super.onInitializeAccessibilityEvent(event);
		// Reports this class name to accessibility services instead of FrameLayout.
		event.setClassName(StopTimerControllerView.class.getName());
	}

	@Override
	public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info)
	{
		super.onInitializeAccessibilityNodeInfo(info);
		info.setClassName(StopTimerControllerView.class.getName());
	}
}
