/*
 * Audio focus listener that stores the SoundtrackEditorActivity it is created with; its callback
 * has an empty body, so focus gains and losses trigger no action here.
 */
package app.core;

import android.media.AudioManager;

import com.alvomex.ui.audio.editor.SoundtrackEditorActivity;

public final class FocusChangeListener implements AudioManager.OnAudioFocusChangeListener {
    public final SoundtrackEditorActivity activity;

    public FocusChangeListener(SoundtrackEditorActivity soundtrackEditorActivity) {
        this.activity = soundtrackEditorActivity;
    }

    @Override
    public final void onAudioFocusChange(int mode) {
        // Focus changes are ignored.
    }
}
