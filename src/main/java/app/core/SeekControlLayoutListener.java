/*
 * One-shot global layout listener that moves the three value labels over their seek-bar thumbs
 * once the views have sizes.
 */
package app.core;

import android.view.View;
import android.view.ViewTreeObserver;

import com.alvomex.ui.audio.editor.SoundtrackEditorActivity;

/**
 * Places the pitch, tempo and rate value labels over their seek bars' thumbs once the controls
 * are first laid out.
 */
public final class SeekControlLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final SoundtrackEditorActivity activity;
    public final View holder;

    public SeekControlLayoutListener(SoundtrackEditorActivity activity, View holder) {
        this.activity = activity;
        this.holder = holder;
    }

    @Override
    public void onGlobalLayout() {
        // Once is enough: SeekBarListener keeps them in place afterwards.
        holder.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        // Thumb positions depend on laid-out widths, so this step cannot run before the first
        // layout pass.
        activity.pitchValueText.setX(SoundtrackEditorActivity.getThumbX(activity.pitchSeekBar));
        activity.tempoValueText.setX(SoundtrackEditorActivity.getThumbX(activity.tempoSeekBar));
        activity.rateValueText.setX(SoundtrackEditorActivity.getThumbX(activity.rateSeekBar));
    }
}
