/*
 * Drives the player screen under Robolectric on a generated project. setUp records a two-second
 * AVI with a soundtrack, stores its row with two fragments and opens the player as the recorder's
 * play button does. It then waits for the session to reach state 4. The tests act through the
 * views, the menu and the confirmation dialogs, then check position, duration, file size, fragment
 * rows and the result handed back. waitFor lets worker threads run in real time while it advances
 * the main looper. waitForTrim also waits for the trim task, so every trim test sees the reopened
 * player before it reads the duration.
 */
package com.alvomex.ui.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.alvomex.Device;
import com.alvomex.R;
import com.alvomex.TestMedia;
import com.alvomex.ui.projectlist.ProjectListActivity;
import com.alvomex.ui.settings.SettingsActivity;
import com.alvomex.ui.share.ShareListActivity;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

import app.core.Fragment;
import app.core.MediaClip;
import app.core.ProjectStore;
import app.core.StorageManager2;
import app.core.TextInputDialog;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    private Context context;
    private ProjectStore store;
    private MediaClip clip;
    /**
     * Kept so that tearDown can take the activity through pause, stop and destroy after every
     * test.
     */
    private ActivityController<PlayerActivity> controller;
    private PlayerActivity activity;

    /**
     * A 2 s project as the app records it with a soundtrack: MJPEG video at 30 fps (stream 0) and
     * the soundtrack's MP3 frames (44.1 kHz, 1152 samples each; stream 1) in an AVI, its row and
     * two fragments, [0, 40] and [41, 75], in audio frames.
     */
    @Before
    public void setUp() throws Exception {
        // Both singletons are cleared so that getInstance builds them again for this test's
        // application. If they stayed set, they would keep the previous test's storage folder and
        // database.
        StorageManager2.instance = null;
        ProjectStore.instance = null;
        context = RuntimeEnvironment.getApplication();
        Device.setUp();
        store = ProjectStore.getInstance(context);
        File dir = StorageManager2.getInstance(context).getStorageDir();
        // The tone runs three seconds, but -t 2 below cuts the AVI to two. -c:a copy keeps the MP3
        // frames unchanged, so the AVI's audio frames are the track's own.
        File track = TestMedia.make(new File(dir, "track.mp3"), "-f", "lavfi", "-i", "sine=frequency=440:duration=3", "-ac", "1");
        TestMedia.make(new File(dir, "clip.avi"), "-f", "lavfi", "-i", "testsrc=size=160x120:rate=30", "-i", track.getPath(),
                "-t", "2", "-c:v", "mjpeg", "-c:a", "copy");
        JSONObject json = new JSONObject().put(context.getString(R.string.key_project_ver), 2400337)
                .put(context.getString(R.string.key_pref_video_size), "160x120");
        // Worked: 1152 / 44100 s is about 26.12 ms per audio frame, so the 76 frames 0 to 75 span
        // about 1985 ms, the duration the seek test divides.
        clip = new MediaClip(-1, "clip", "clip.avi", track.getPath(), 0L, 1152, 44100, json.toString(), "2024-01-01 10:00:00");
        clip.fragments.add(new Fragment(0, 40, -1));
        // The fragments are inclusive frame ranges with no gap: [41, 75] follows [0, 40], and the
        // resume test expects 76, one past the last end.
        clip.fragments.add(new Fragment(41, 75, -1));
        store.insertProject(clip);
        // as MainActivity's record-play button opens it
        Intent intent = new Intent(context, PlayerActivity.class).putExtra("project_id", clip.id).putExtra("started_from_main", true);
        // setup takes the activity through create, start and resume until it is visible, so its
        // views exist before the surfaces are made below.
        controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        activity = controller.get();
        Device.createSurfaces(activity.getWindow().getDecorView());
        // Every test starts from this point: state 4, the same value waitForTrim requires after a
        // trim reopens the player.
        waitFor(() -> activity.playSession.state == 4);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /** Runs the main looper (the app's handlers) until done holds, for at most 10 s. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Each pass sleeps 20 ms of real time for background threads and advances the main
        // looper's clock by 20 ms, so timed handler posts come due. The 500 passes bound the wait
        // at about 10 s.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // The condition is checked again after the loop, so a timeout fails the test here rather
        // than letting a later assertion fail on a half-ready state.
        assertTrue(done.getAsBoolean());
    }

    /** Drags the seek bar to progress (of 10000), as the user does. */
    private void seek(int progress) {
        SeekBar bar = activity.findViewById(R.id.seekBar);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        // The listener is called in drag order: start, change, stop. setProgress by itself reports
        // fromUser as false, so the explicit change call with true is what marks the move as the
        // user's.
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onProgressChanged(bar, progress, true);
        listener.onStopTrackingTouch(bar);
    }

    /** Answers the dialog shown under tag with its positive button. */
    private void confirm(String tag) {
        // Pending transactions run first so that a dialog fragment committed by the click can
        // already be found by its tag.
        activity.getSupportFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the looper so the handlers posted by the positive button run before the test
        // checks their effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the trim and for the player reopened on the shortened project. */
    private void waitForTrim() throws InterruptedException {
        // State 4 already holds from setUp, so the task's FINISHED status is what shows the trim
        // ran. The state check then waits for the reopened player.
        waitFor(() -> activity.trimTask.trimTask.getStatus() == AsyncTask.Status.FINISHED
                && activity.playSession.state == 4);
    }

    private int fragmentRows() {
        // Counts the project's rows in the fragment table; try-with-resources closes the cursor.
        try (Cursor rows = store.queryFragments(clip.id)) {
            return rows.getCount();
        }
    }

    @Test
    public void playsToTheEndWithSound() throws Exception {
        long[] pcmBytes = new long[1];
        // Sums the PCM bytes that every AudioTrack write hands over during the test.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> pcmBytes[0] += data.length);
        activity.findViewById(R.id.PlayPauseButton).performClick();
        assertTrue(activity.isPlaying());
        // every audio frame of the project (76 frames of 1152 16-bit mono samples) played, and
        // the position at the last video frame (within a frame of the end)
        waitFor(() -> activity.playSession.playback.state == 10 && pcmBytes[0] >= 76 * 1152 * 2);
        assertFalse(activity.isPlaying());
        // One video frame at 30 fps lasts about 33 ms, so 34 ms of slack admits the last frame.
        // The frame at about 1967 ms lies above 1985 − 34 = 1951.
        assertTrue(activity.currentPosition() > activity.getDuration() - 34);
    }

    @Test
    public void playsInRealTime() throws Exception {
        activity.findViewById(R.id.PlayPauseButton).performClick();
        long start = System.nanoTime();
        // waitFor serves here only as a one-second real-time delay that keeps the looper running.
        waitFor(() -> System.nanoTime() - start > 1000000000L);
        long elapsedMs = (System.nanoTime() - start) / 1000000;
        assertTrue(activity.isPlaying());
        long position = activity.currentPosition();
        // Allows a quarter of the elapsed time either way: after 1000 ms, the position must lie
        // strictly between 750 and 1250 ms.
        assertTrue(position + " ms in " + elapsedMs, Math.abs(position - elapsedMs) < elapsedMs / 4);
    }

    @Test
    public void seekShowsTheNearestFrame() {
        // 5164 of 10000 of 1985 ms is 1025 ms: the frames are at 1000 and 1033 ms
        seek(5164);
        assertEquals(1033, activity.currentPosition());
    }

    @Test
    public void prevAndNextStepBetweenFragments() {
        activity.findViewById(R.id.next).performClick();
        // the second fragment starts at audio frame 41, 1071 ms: the nearest frame is at 1066 ms
        assertEquals(1066, activity.currentPosition());
        activity.findViewById(R.id.prev).performClick();
        // prev from the second fragment goes back to the first fragment's start at frame 0, so the
        // position is exactly 0.
        assertEquals(0, activity.currentPosition());
    }

    @Test
    public void backPausesPlayback() throws Exception {
        activity.findViewById(R.id.PlayPauseButton).performClick();
        assertTrue(activity.isPlaying());
        activity.onBackPressed();
        assertFalse(activity.isPlaying());
        // isPlaying being false is not enough here; after back, the playback must be in state 6.
        assertEquals(6, activity.playSession.playback.state);
    }

    @Test
    public void trimEndShortensFileAndFragments() throws Exception {
        // The size before the trim; a smaller file afterwards shows that the video itself was cut,
        // not only the rows.
        long length = new File(activity.filePath).length();
        seek(7556); // 1500 ms: audio frame 58
        // The end marker acts at the current position. The click only asks, and the trim waits for
        // the confirm dialog.
        activity.findViewById(R.id.end_marker_btn).performClick();
        confirm("confirm_trim_end");
        waitForTrim();
        assertTrue(new File(activity.filePath).length() < length);
        // Worked: the second fragment [41, 75] now ends at 57, so frames 0 to 57 remain, 58 in
        // all, which is why the duration is toTimeMs(58).
        assertEquals(57, ((Fragment) store.getProject(clip.id).fragments.get(1)).end);
        assertEquals(clip.toTimeMs(58), activity.getDuration());
    }

    @Test
    public void deleteLastFragmentRemovesItsRow() throws Exception {
        long length = new File(activity.filePath).length();
        // The menu item removes the whole last fragment [41, 75], so only [0, 40] remains: one row
        // and 41 frames, hence toTimeMs(41).
        shadowOf(activity).clickMenuItem(R.id.action_delete_last);
        confirm("confirm_trim_last");
        waitForTrim();
        assertEquals(1, fragmentRows());
        assertTrue(new File(activity.filePath).length() < length);
        assertEquals(clip.toTimeMs(41), activity.getDuration());
    }

    @Test
    public void trimAtTheStartIsRefused() {
        long length = new File(activity.filePath).length();
        // The position is still 0 from setUp, so the end would fall at the start. The refusal
        // comes right after confirm, without waitForTrim.
        shadowOf(activity).clickMenuItem(R.id.action_trim_end);
        confirm("confirm_trim_end");
        assertEquals(context.getString(R.string.inv_trim_position), ShadowToast.getTextOfLatestToast());
        // When the trim is refused, neither the file nor the two fragment rows may change.
        assertEquals(length, new File(activity.filePath).length());
        assertEquals(2, fragmentRows());
    }

    @Test
    public void opensTheListsFileAsItsProject() {
        // as the project list opens it
        Intent intent = new Intent(context, PlayerActivity.class).putExtra("fileName", activity.filePath);
        ActivityController<PlayerActivity> list = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        assertEquals(clip.id, list.get().project.id);
        // The resume-recording button is shown when the player is opened this way too.
        assertEquals(View.VISIBLE, list.get().resumeRecButton.getVisibility());
        list.pause().stop().destroy();
    }

    @Test
    public void resumeRecordingHandsTheProjectToMain() {
        activity.findViewById(R.id.resumeRecBtn).performClick();
        // Resuming ends the player and answers the caller with RESULT_OK. The extras carry the
        // action code, the project id and an audio frame.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(445566, result.getIntExtra("recorder_action", 0));
        assertEquals(clip.id, result.getIntExtra("project_id", 0));
        // 76 is one past the last fragment's end of 75, which equals the project's frame count.
        assertEquals(76, result.getLongExtra("open_from_audio_frame", 0));
    }

    @Test
    public void renameStoresTheTitle() {
        shadowOf(activity).clickMenuItem(R.id.action_rename);
        activity.getSupportFragmentManager().executePendingTransactions();
        ((TextInputDialog) activity.getSupportFragmentManager().findFragmentByTag("edit_title")).input.setText("Holiday");
        // The text was set on the dialog's input before the positive button, and the button stores
        // it both in the row and in the action bar.
        confirm("edit_title");
        assertEquals("Holiday", store.getProject(clip.id).label);
        assertEquals("Holiday", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void menuOpensShareProjectsAndSettings() {
        shadowOf(activity).clickMenuItem(R.id.action_share);
        // Share starts the share list with the project's path. The projects list is started for a
        // result, so its intent is read from the for-result queue, while settings uses a plain
        // start.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareListActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(activity.filePath, share.getStringExtra("fileName"));
        shadowOf(activity).clickMenuItem(R.id.action_my_projects);
        assertEquals(ProjectListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
