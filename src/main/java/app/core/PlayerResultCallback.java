/*
 * Handles results that come back to the player. An OK activity result is passed on as the player's
 * own result and the player finishes. Dialog results act on the loaded project: a rename saves the
 * new label through the project database and updates the title, and each trim confirmation works
 * out a frame and hands it to the activity's trim task. Nothing happens when no project is loaded.
 */
package app.core;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.fragment.app.FragmentResultListener;

import com.alvomex.ui.player.PlayerActivity;

import java.util.ArrayList;

/**
 * The player's results. From the project list (opened from the main screen): a chosen project
 * is handed on to the main screen and the player closes. From its dialogs: "confirm_trim_end"
 * trims the project at the position shown, "confirm_trim_last" removes the last fragment,
 * "edit_title" renames the project.
 */
public final class PlayerResultCallback implements ActivityResultCallback<ActivityResult>, FragmentResultListener {
    public final PlayerActivity activity;

    public PlayerResultCallback(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        // Any result other than OK, including a cancelled pick, leaves the player open.
        if (result.getResultCode() == Activity.RESULT_OK) {
            activity.setResult(Activity.RESULT_OK, result.getData());
            activity.finish();
        }
    }

    @Override
    public void onFragmentResult(String requestKey, Bundle result) {
        final PlayerActivity activity = this.activity;
        final MediaClip project = activity.project;
        if (project == null) {
            return;
        }
        if ("edit_title".equals(requestKey)) {
            final String title = result.getString("text_input");
            // An empty or missing title is ignored, so the project keeps its label.
            if (!TextUtils.isEmpty(title)) {
                project.label = title;
                activity.projectDb.renameProject(project);
                activity.updateTitle();
            }
            return;
        }
        // -1 is DialogInterface.BUTTON_POSITIVE
        if (result.getBoolean("canceled", false) || result.getInt("which", 0) != -1) {
            return;
        }
        if ("confirm_trim_end".equals(requestKey)) {
            // the position shown, in the project's audio frames (rounded up, as findFragmentAt);
            // the file starts with the first fragment
            final ArrayList fragments = project.fragments;
            final long first = fragments.isEmpty() ? 0 : ((Fragment) fragments.get(0)).start;
            // Treats currentPosition() as milliseconds and scales it by timescale over fps*1000.
            // Example: position 1500, timescale 30000 and fps 1001 give 45000000 / 1001000 ≈
            // 44.96, which rounds up to 45 and is then added to the first fragment's start.
            final long frame = first + (long) Math.ceil((activity.currentPosition() * project.timescale) / (project.fps * 1000.0d));
            activity.trimTask.startTrim(project, frame);
        } else if ("confirm_trim_last".equals(requestKey)) {
            final ArrayList fragments = project.fragments;
            if (!fragments.isEmpty()) {
                // Trimming at the last fragment's start drops that fragment and keeps everything
                // before it; with an empty list nothing is trimmed.
                activity.trimTask.startTrim(project, ((Fragment) fragments.get(fragments.size() - 1)).start);
            }
        }
    }
}
