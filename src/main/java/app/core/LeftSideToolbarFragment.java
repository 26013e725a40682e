/*
 * A fragment that shows a column of five image buttons and reports their clicks through
 * ToolbarClickListener with indices 0 to 4. onCreate binds the host activity, onCreateView
 * inflates the layout and wires the buttons, and onViewCreated sets the audio icon and the enabled
 * states. That order is needed because onViewCreated uses the button fields set in onCreateView.
 * onDetach clears host, so host is non-null only while the fragment is attached.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.alvomex.R;

public class LeftSideToolbarFragment extends Fragment {

    /**
     * Set in onCreate and cleared in onDetach.
     */
    public LeftSideToolbarHost host;
    public ImageView stopTimerButton;
    public ImageView flashButton;
    public ImageView startTimerButton;
    public ImageView fastForwardButton;
    public ImageView mp3Button;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The host activity must implement LeftSideToolbarHost, or the cast is rethrown with a clearer
            // message. A null activity casts without error and leaves host null.
            host = (LeftSideToolbarHost) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(
                "Host activity must implement " + LeftSideToolbarHost.class.getSimpleName());
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup args, Bundle savedInstanceState) {
        // Inflates without attaching to the container, since the fragment framework adds the
        // returned view itself.
        View root = inflater.inflate(R.layout.left_side_toolbar, args, false);
        stopTimerButton = (ImageView) root.findViewById(R.id.stopTimerButton);
        // Each listener gets this fragment and a distinct index: 0 stop timer, 1 flash, 2 start
        // timer, 3 fast forward, 4 audio.
        stopTimerButton.setOnClickListener(new ToolbarClickListener(this, 0));
        flashButton = (ImageView) root.findViewById(R.id.flashButton);
        flashButton.setOnClickListener(new ToolbarClickListener(this, 1));
        startTimerButton = (ImageView) root.findViewById(R.id.startTimerButton);
        startTimerButton.setOnClickListener(new ToolbarClickListener(this, 2));
        fastForwardButton = (ImageView) root.findViewById(R.id.fastForwardButton);
        fastForwardButton.setOnClickListener(new ToolbarClickListener(this, 3));
        mp3Button = (ImageView) root.findViewById(R.id.mp3Button);
        mp3Button.setOnClickListener(new ToolbarClickListener(this, 4));
        return root;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // Reads key_use_audio_track from the app's default preferences file, opened in private
        // mode 0. True shows the music icon, and false or a missing key shows the microphone icon.
        Context context = requireContext();
        String key = AppPreferenceManager.getDefaultSharedPreferencesName(context);
        SharedPreferences settings = context.getSharedPreferences(key, 0);
        boolean useAudio = settings.getBoolean("key_use_audio_track", false);
        if (useAudio) {
            mp3Button.setImageResource(R.drawable.ic_music_white_24dp);
        } else {
            mp3Button.setImageResource(R.drawable.ic_microphone_white_24dp);
        }
        BaseBundle arguments = this.getArguments();
        // Without arguments, the buttons keep the enabled state from the layout.
        if (arguments == null) {
            return;
        }
        // The defaults leave stop and flash disabled, and start and fast forward enabled.
        boolean isEnableStopTimerBtn = arguments.getBoolean("enableStopTimerBtn", false);
        setButtonEnabled(stopTimerButton, isEnableStopTimerBtn);
        boolean isEnableStartTimerBtn = arguments.getBoolean("enableStartTimerBtn", true);
        setButtonEnabled(startTimerButton, isEnableStartTimerBtn);
        boolean isEnableFlashBtn = arguments.getBoolean("enableFlashBtn", false);
        setButtonEnabled(flashButton, isEnableFlashBtn);
        // A disabled flash button also gets the lightbulb icon. An enabled one keeps the icon it
        // already has.
        if (!isEnableFlashBtn) {
            flashButton.setImageResource(R.drawable.ic_lightbulb_24dp);
        }
        boolean isEnableFastForwardBtn = arguments.getBoolean("enableFastForwardBtn", true);
        setButtonEnabled(fastForwardButton, isEnableFastForwardBtn);
        // This key is read as disableMp3Btn and negated, so true disables the audio button and a
        // missing key leaves it enabled.
        boolean isMp3BtnEnabled = arguments.getBoolean("disableMp3Btn", false);
        isMp3BtnEnabled = !isMp3BtnEnabled;
        setButtonEnabled(mp3Button, isMp3BtnEnabled);
        arguments.getBoolean("disableSettingsBtn", false);
        arguments.getBoolean("hideFlashBtn", false);
        arguments.getBoolean("hideSettingsBtn", false);
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        host = null;
    }

    /**
     * Does nothing if the button already has the wanted state, so a repeated call does not touch
     * its colour filter. Disabling tints the icon with disabled_item_tint, and enabling removes
     * the tint.
     */
    public final void setButtonEnabled(ImageView button, boolean enabled) {
        if (button.isEnabled() == enabled) {
            return;
        }
        button.setEnabled(enabled);
        if (enabled) {
            button.clearColorFilter();
        } else {
            button.setColorFilter(getResources().getColor(R.color.disabled_item_tint));
        }
    }
}
