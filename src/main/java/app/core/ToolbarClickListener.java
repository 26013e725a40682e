/*
 * Dispatches left-toolbar clicks by button number. The timer buttons open the timers screen,
 * handing over a model through SharedState plus playback extras. The flashlight button queues a
 * camera command. The speed button cycles and stores the trick factor and applies it to recording.
 * The remaining case turns the audio track off or starts picking one. Clicks while the fragment
 * has no host are ignored.
 */
package app.core;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.alvomex.R;
import com.alvomex.ui.main.MainActivity;
import com.alvomex.ui.main.timer.TimerSettingsActivity;

/**
 * Clicks on the left toolbar of the main screen: 0 stop timer and 2 start timer open the timers
 * screen, 1 switches the flashlight, 3 steps the soundtrack speed (key_trick_factor 1, 2, 4), 4
 * switches the sound between the microphone and an audio track chosen by the user.
 */
public final class ToolbarClickListener implements View.OnClickListener {
    public final LeftSideToolbarFragment fragment;
    public final int button;

    public ToolbarClickListener(LeftSideToolbarFragment fragment, int button) {
        this.fragment = fragment;
        this.button = button;
    }

    @Override
    public void onClick(View view) {
        MainActivity activity = (MainActivity) fragment.host;
        if (activity == null) {
            // A click arriving while the fragment is detached does nothing.
            return;
        }
        SharedPreferences prefs = activity.prefs;
        switch (button) {
            case 0:
            case 2: {
                Intent intent = new Intent(activity, TimerSettingsActivity.class);
                // The timers screen takes its model out of the shared state by this key.
                long modelKey = System.nanoTime();
                SharedState.sharedInstance.put(modelKey, new StopMotionModel());
                intent.putExtra("StopMotionModelKey", modelKey);
                // The current recorded time tells the timers screen where to start playback.
                intent.putExtra("StartPlaybackFrom", RecordingManager.getRecordedTimeMillis());
                // The track path is passed only while the audio track is enabled.
                if (PrefsHelper.isAudioTrackEnabled(prefs)) {
                    intent.putExtra("key_audio_track_path", prefs.getString("key_audio_track_path", null));
                }
                activity.startActivity(intent);
                break;
            }
            case 1: {
                CameraController camera = activity.cameraController;
                // Command 2 runs on the camera's handler thread, not on the UI thread.
                camera.cameraHandler.post(new CameraCommandRunnable(camera, 2));
                // The button state flips at once, without waiting for the camera command to
                // finish.
                view.setActivated(!view.isActivated());
                break;
            }
            case 3: {
                float factor = prefs.getFloat("key_trick_factor", 1.0F);
                // Doubling cycles 1 → 2 → 4 → 1; any value of 4 or more returns to 1, and a stored
                // 3 would become 6 and then 1.
                factor = factor >= 4.0F ? 1.0F : factor * 2.0F;
                // apply writes asynchronously; RecordingManager gets the new factor directly on
                // the next line.
                prefs.edit().putFloat("key_trick_factor", factor).apply();
                RecordingManager.setSpeed(factor);
                ImageView speedButton = (ImageView) view;
                // The button is tinted whenever the factor is not 1, so the normal speed shows
                // untinted.
                if (factor != 1.0F) {
                    speedButton.setColorFilter(fragment.getResources().getColor(R.color.highlighted_item_tint));
                } else {
                    speedButton.clearColorFilter();
                }
                // The cast shows the factor as a whole number, for example 2 for 2.0.
                Toast.makeText(activity, activity.getString(R.string.speed_factor_text, (int) factor), Toast.LENGTH_SHORT).show();
                break;
            }
            default: {
                // Handles button 4 and any other number: an enabled track is switched off;
                // otherwise the user is sent to pick one.
                if (PrefsHelper.isAudioTrackEnabled(prefs)) {
                    prefs.edit().putBoolean("key_use_audio_track", false).apply();
                } else {
                    ProjectLauncher.get(activity).pickAudio();
                }
                break;
            }
        }
    }
}
