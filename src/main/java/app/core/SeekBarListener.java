/*
 * Acts as the seek bar listener for three owners picked by mode: 0 scrubs a MediaControllerView's
 * player, 1 drives a SeekBarPreference, and any other value updates the soundtrack editor's pitch,
 * tempo and rate sliders. Each callback casts target to the type its mode expects, so a mismatched
 * pair throws ClassCastException. Touch start and stop bracket a drag: the controller stays shown
 * and pauses its periodic refresh, and the preference holds back commits until release. Editor
 * mode reacts only to progress changes.
 */
package app.core;

import android.widget.SeekBar;

import androidx.core.math.MathUtils;

import com.alvomex.R;
import com.alvomex.ui.audio.editor.SoundtrackEditorActivity;
import com.alvomex.ui.common.widget.MediaControllerView;

import java.util.Locale;

public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final Object target; // MediaControllerView | SeekBarPreference | SoundtrackEditorActivity
    public final int mode; // 0=MediaControllerView, 1=SeekBarPreference, otherwise SoundtrackEditorActivity

    public SeekBarListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    private void onBarPressed(SeekBar seekBar) {}

    private void onBarReleased(SeekBar seekBar) {}

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Though written first, default only takes modes other than 0 and 1.
        switch (mode) {
            default: {
                SoundtrackEditorActivity activity = (SoundtrackEditorActivity) target;
                // The thumb's x position lines each value label up horizontally with the thumb.
                final float f = SoundtrackEditorActivity.getThumbX(seekBar);
                final int id = seekBar.getId();
                final int max = seekBar.getMax();
                if (id == R.id.pitchSeekBar) {
                    activity.pitchValueText.setX(f);
                    // Maps progress linearly onto -12 to 12 semitones: max 240 and progress 180
                    // give -12 + 24 × 0.75 = 6; the int cast truncates toward zero, so -11.5
                    // becomes -11.
                    activity.pitchShift = (int) MathUtils.clamp(-12.0F + 24.0F * (progress / (float) max), -12.0F, 12.0F);
                    activity.pitchValueText.setText(String.valueOf(activity.pitchShift));
                    SoundtrackPlayer mp = activity.mediaPlayer;
                    if (mp != null) {
                        // The pitch is stored on the player as well as passed to its SoundTouch
                        // instance.
                        int pitch = mp.pitch = activity.pitchShift;
                        AudioPlayerThread processor = mp.player;
                        if (processor != null) {
                            // The pitch is set under the player's monitor, as SoundtrackPlayer sets
                            // tempo and rate.
                            synchronized (processor) {
                                processor.soundTouch.setPitchSemiTones2(pitch);
                            }
                        }
                    }
                } else if (id == R.id.tempoSeekBar) {
                    // tempoShift below is the scale as a percentage change: scale 1.5 gives 50,
                    // 0.75 gives -25, and the cast truncates 1.234 to 23.
                    activity.tempoValueText.setX(f);
                    // Store as percentage change (0% = normal 100%, +50% = 150%, etc.)
                    activity.tempoShift = (int) ((SoundtrackEditorActivity.getScaleFromPosition(progress, max) - 1.0f) * 100.0f);
                    float actualScale = SoundtrackEditorActivity.getScaleFromPosition(progress, max);
                    // Locale.US keeps a dot as the decimal separator: scale 1.5 shows as x1.50.
                    activity.tempoValueText.setText(String.format(Locale.US, "x%01.2f", actualScale));
                    SoundtrackPlayer mp = activity.mediaPlayer;
                    if (mp != null) {
                        // The tempo percentage is passed to the player's setPosition.
                        mp.setPosition(activity.tempoShift);
                    }
                } else if (id == R.id.rateSeekBar) {
                    activity.rateValueText.setX(f);
                    // Store as percentage change (0% = normal 100%, +50% = 150%, etc.)
                    activity.rateShift = (int) ((SoundtrackEditorActivity.getScaleFromPosition(progress, max) - 1.0f) * 100.0f);
                    // This percentage text is replaced at once by the x-scale text below.
                    activity.rateValueText.setText(String.valueOf(activity.rateShift));

                    float actualScale = SoundtrackEditorActivity.getScaleFromPosition(progress, max);
                    activity.rateValueText.setText(String.format(Locale.US, "x%01.2f", actualScale));

                    SoundtrackPlayer mp = activity.mediaPlayer;
                    if (mp != null) {
                        // The rate percentage is passed to the player's setVolume.
                        mp.setVolume(activity.rateShift);
                    }
                }
                // The lock icon is enabled only when edits exist and processing is not TRUE; a
                // null processing value counts as idle.
                activity.updateLockIcon(activity.hasEdits() && !Boolean.TRUE.equals(activity.editorViewModel.processing.getValue()));
                break;
            }
            case 0: {
                MediaControllerView view = (MediaControllerView) target;
                // Only user-driven changes seek, and only while a player is attached.
                if (view.mediaPlayer == null || !fromUser) {
                    return;
                }
                final int duration = view.mediaPlayer.getDuration();
                final int currentPosition = view.mediaPlayer.getCurrentPosition();
                // Fraction times duration, raised to startPosition, capped at endMarker, then
                // raised to startMarker, which wins if the markers cross. Example: max 1000,
                // progress 500, duration 60000 gives 30000 before clamping.
                final int newPosition = Math.max(view.startMarker, Math.min(view.endMarker, Math.max(view.startPosition, (int) ((progress / (float) seekBar.getMax()) * duration))));
                // No seek is made when the clamped position equals the current one; the time
                // label, if present, is updated with the seek.
                if (newPosition != currentPosition) {
                    view.mediaPlayer.seekTo(newPosition);
                    if (view.currTime != null) view.currTime.setText(view.timeFormatter.format(newPosition, 0));
                }
                break;
            }
            case 1: {
                SeekBarPreference preference = (SeekBarPreference) target;
                // Programmatic changes, and drags while b0 is set and g0 is not, only show
                // progress plus Y, e.g. progress 5 with Y 10 shows 15, leaving the commit through
                // B to release; with g0 set, each user change commits at once.
                if (!fromUser || (!preference.g0 && preference.b0)) {
                    final int newValue = progress + preference.Y;
                    if (preference.d0 != null) preference.d0.setText(String.valueOf(newValue));
                    return;
                }
                preference.B(seekBar);
                break;
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        switch (mode) {
            case 0: // MediaControllerView
            {
                MediaControllerView view = (MediaControllerView) target;
                // Show the controller on seek bar interaction with a long timeout
                view.showWithTimeout(3600000); // 1 hour
                view.dragging = true;
                // Remove scheduled progress updates while dragging
                view.removeCallbacks(view.refreshRunnable);
                break;
            }
            // While b0 is true, user progress changes are shown but not committed.
            case 1: // SeekBarPreference
                ((SeekBarPreference) target).b0 = true;
                break;
            // Editor mode ignores touch start and stop.
            default:
                break;
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch (mode) {
            case 0: // MediaControllerView
            {
                MediaControllerView view = (MediaControllerView) target;
                view.dragging = false;
                // Progress and the play/pause button are refreshed once before the 3000 ms timeout
                // and periodic refresh resume.
                view.updateProgress();
                view.updatePlayPauseButton();
                // Re-enable normal auto-hide and resume periodic progress updates
                view.showWithTimeout(3000);
                view.post(view.refreshRunnable);
                break;
            }
            case 1: // SeekBarPreference
            {
                SeekBarPreference preference = (SeekBarPreference) target;
                preference.b0 = false;
                final int newValue = seekBar.getProgress() + preference.Y;
                // On release the value is committed only if it differs from X; progress 5 with Y
                // 10 gives 15.
                if (newValue != preference.X) preference.B(seekBar);
                break;
            }
            default:
                break;
        }
    }
}
