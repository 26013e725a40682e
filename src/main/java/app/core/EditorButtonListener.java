/*
 * Handles the soundtrack editor's reset and apply buttons, chosen by kind. Apply reads the
 * player's trim marks and the editor's shifts, then hands the source on unchanged, starts an MP3
 * save, or starts processing through the editor's view model.
 */
package app.core;

import android.content.Context;
import android.view.View;

import com.alvomex.ui.audio.editor.SoundtrackEditorActivity;

/**
 * The soundtrack editor's buttons. Kind 0 (reset): pitch, tempo and rate back to their centres.
 * Kind 1 (apply): processes the marked range with the chosen settings into a new file, which is
 * then saved as MP3; with no change at all, an MP3 source is itself the result and any other
 * source is saved as MP3.
 */
public final class EditorButtonListener implements View.OnClickListener {
    public final SoundtrackEditorActivity activity;
    public final int kind;

    public EditorButtonListener(SoundtrackEditorActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        if (kind == 0) {
            // Each change runs SeekBarListener, which updates the shifts and the player.
            activity.pitchSeekBar.setProgress(activity.pitchSeekBar.getMax() / 2);
            activity.tempoSeekBar.setProgress(activity.tempoSeekBar.getMax() / 2);
            activity.rateSeekBar.setProgress(activity.rateSeekBar.getMax() / 2);
            return;
        }
        SoundtrackEditorViewModel model = activity.editorViewModel;
        SoundtrackPlayer player = activity.mediaPlayer;
        // Nothing happens while processing runs, when there is no temporary file, or when there is
        // no player.
        if (Boolean.TRUE.equals(model.processing.getValue()) || activity.tempFilePath == null || player == null) {
            return;
        }
        // A start mark shows as bufferMs above 0, and an end mark as maxMs other than
        // Integer.MAX_VALUE, which the code treats as no end mark.
        boolean trimStart = player.bufferMs > 0;
        boolean trimEnd = player.maxMs != Integer.MAX_VALUE;
        player.pause();
        if (!activity.hasEdits() && !trimStart && !trimEnd) {
            if ("mp3".equalsIgnoreCase(Preconditions.getExtension(activity.sourcePath))) {
                model.saveResult.setValue(TaskResult.success(activity.sourcePath));
            } else {
                model.save(activity.tempFilePath, Preconditions.replaceExtension(activity.tempFilePath, ".mp3"), false);
            }
            return;
        }
        // Fading defaults to on and touches only trimmed ends: with bufferMs 2000 and maxMs at
        // Integer.MAX_VALUE, only the start fades.
        boolean fade = activity.getPreferences(Context.MODE_PRIVATE).getBoolean("fade_trimmed", true);
        model.process(activity.tempFilePath, activity.buildOutputPath(activity.tempFilePath),
                activity.pitchShift, activity.tempoShift, activity.rateShift,
                Math.max(0, player.bufferMs), player.maxMs, fade && trimStart, fade && trimEnd);
    }
}
