/*
 * End-to-end Robolectric tests of importing a soundtrack. A content provider registered under the
 * Downloads documents authority serves files from the public Downloads folder. pick drives the mp3
 * button, the picker result and the follow-up dialog. Each test then checks the track path stored
 * in the app preferences and the file itself through TestMedia. Work the app does off the main
 * thread is waited for with await. Activities started for a result are built by hand, and their
 * results are passed back with receiveResult.
 */
package app.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.alvomex.Device;
import com.alvomex.R;
import com.alvomex.TestMedia;
import com.alvomex.services.ImportAudioService;
import com.alvomex.ui.audio.editor.SoundtrackEditorActivity;
import com.alvomex.ui.helper.ImportAudioActivity;
import com.alvomex.ui.main.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioTrack;

/** The main screen's mp3 button: an audio file picked from Downloads becomes the recording's track. */
@RunWith(RobolectricTestRunner.class)
public class MediaPickResultHandlerTest {
    /**
     * The authority of the pick URIs; setUp registers DownloadsProvider under it so the app's
     * content resolver reaches the test files.
     */
    private static final String DOCUMENTS = "com.android.providers.downloads.documents";

    /** The phone's Downloads documents, as the system file picker hands them out. */
    public static class DownloadsProvider extends ContentProvider {
        /**
         * Maps a URI back to a file by its last segment; for example, a URI ending in
         * /document/song.mp3 gives song.mp3 in the Downloads folder.
         */
        static File file(Uri uri) {
            return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), uri.getLastPathSegment());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // RowBuilder.add by name fills a column only if the projection holds it, so each
            // caller gets just the columns it asked for.
            MatrixCursor cursor = new MatrixCursor(projection);
            MatrixCursor.RowBuilder row = cursor.newRow();
            row.add(OpenableColumns.DISPLAY_NAME, file(uri).getName());
            row.add(OpenableColumns.SIZE, file(uri).length());
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opened read-only; a missing file surfaces as FileNotFoundException from
            // ParcelFileDescriptor.open.
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded; there is nothing to set up.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private Application app;
    private MainActivity main;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Device.setUp();
        // the app's singleton would keep the previous test's folder
        StorageManager2.instance = null;
        // Registered before the activity starts, so the authority resolves when the picker result
        // arrives.
        Robolectric.setupContentProvider(DownloadsProvider.class, DOCUMENTS);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // commit is synchronous, so the value is stored before MainActivity is set up.
        AppPreferenceManager.getSharedPreferences(app).edit().putBoolean("key_run_autoconfig", false).commit();
        // setup runs the activity through create, start and resume, so it is ready for clicks.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 400 times at 50 ms, about 20 s. Each round idles the main looper, so results
        // posted from background work get run.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition still doesn't hold when time runs out.
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Taps the mp3 button and picks file from Downloads; then presses button ("Edit" or "Use as
     * is") in the dialog that follows.
     */
    private void pick(File file, int button) throws Exception {
        // The URI the picker hands back for a Downloads document; DownloadsProvider maps its last
        // segment back to the file.
        Uri uri = Uri.parse("content://" + DOCUMENTS + "/document/" + file.getName());
        main.findViewById(R.id.mp3Button).performClick();
        // Robolectric records the launched picker instead of showing it; the test checks that it
        // is a GET_CONTENT request.
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        // Answers the picker as if the user had chosen the file, with the content URI as the
        // result's data.
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
        ProjectLauncher launcher = (ProjectLauncher) main.getSupportFragmentManager().findFragmentByTag(ProjectLauncher.TAG);
        // Waits until the follow-up dialog has been added to the launcher's child fragment
        // manager.
        await(() -> launcher.getChildFragmentManager().findFragmentByTag("ChangeSoundPitchDlg") != null);
        ChangeSoundPitchDlg dialog = (ChangeSoundPitchDlg) launcher.getChildFragmentManager().findFragmentByTag("ChangeSoundPitchDlg");
        ((AlertDialog) dialog.requireDialog()).getButton(button).performClick();
        // Idles so that the click's work on the main thread runs before pick returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Seeks the editor's player to ms and presses a marker button there. */
    private static void mark(SoundtrackEditorActivity editor, int ms, View button) throws Exception {
        // The player may reach the new position later, so mark waits until it reports exactly ms
        // before pressing the button.
        editor.mediaPlayer.seekTo(ms);
        await(() -> editor.mediaPlayer.getCurrentPosition() == ms);
        button.performClick();
    }

    private File imported(String name) {
        // The expected place of an imported file: ImportedMedia under the storage dir of the
        // StorageManager2 rebuilt after setUp.
        return new File(StorageManager2.getInstance(app).getStorageDir(), "ImportedMedia/" + name);
    }

    @Test
    public void pickedMp3IsCopiedAndBecomesTheTrack() throws Exception {
        // TestMedia.make writes the file from FFmpeg arguments: one second of sine from lavfi,
        // encoded as MP3.
        File mp3 = TestMedia.make(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "song.mp3"),
                "-f", "lavfi", "-i", "sine=duration=1", "-c:a", "libmp3lame");

        // The negative button takes the file as it is.
        pick(mp3, AlertDialog.BUTTON_NEGATIVE);

        SharedPreferences prefs = AppPreferenceManager.getSharedPreferences(app);
        // An MP3 needs no conversion: the stored path points at the copy in ImportedMedia, and the
        // track is switched on.
        assertEquals(imported("song.mp3").getPath(), prefs.getString("key_audio_track_path", null));
        assertTrue(prefs.getBoolean("key_use_audio_track", false));
        // The copy is byte-for-byte equal to the picked file, so it was not re-encoded.
        assertArrayEquals(Files.readAllBytes(mp3.toPath()), Files.readAllBytes(imported("song.mp3").toPath()));
    }

    @Test
    public void pickedWavIsConvertedToMp3ByTheImportService() throws Exception {
        // No codec option is given, so FFmpeg writes a WAV from the file's extension.
        File wav = TestMedia.make(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "tone.wav"),
                "-f", "lavfi", "-i", "sine=duration=1");

        pick(wav, AlertDialog.BUTTON_NEGATIVE);

        // Unlike an MP3, a WAV makes the main screen start ImportAudioActivity for a result.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ImportAudioActivity.class.getName(), request.intent.getComponent().getClassName());
        ImportAudioActivity importer = Robolectric.buildActivity(ImportAudioActivity.class, request.intent).setup().get();
        // Robolectric does not run started services on its own, so the service the importer
        // started is built and given one start command by hand.
        Robolectric.buildService(ImportAudioService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        await(importer::isFinishing);
        // The importer's result is forwarded to the main screen, which stores the new track path
        // from it.
        shadowOf(main).receiveResult(request.intent, shadowOf(importer).getResultCode(), shadowOf(importer).getResultIntent());

        assertEquals(Activity.RESULT_OK, shadowOf(importer).getResultCode());
        assertEquals(imported("tone.mp3").getPath(), AppPreferenceManager.getSharedPreferences(app).getString("key_audio_track_path", null));
        // The probed stream codec must be mp3, so the WAV was really re-encoded and not just
        // renamed.
        assertEquals("mp3", TestMedia.probe(imported("tone.mp3"), "stream=codec_name"));
    }

    @Test
    public void editedRangeAtDoubleTempoBecomesAHalfAsLongTrack() throws Exception {
        // Four seconds of sine, so the marked range fits well inside it.
        File mp3 = TestMedia.make(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "long.mp3"),
                "-f", "lavfi", "-i", "sine=duration=4", "-c:a", "libmp3lame");

        // The positive button opens the soundtrack editor instead of importing at once.
        pick(mp3, AlertDialog.BUTTON_POSITIVE);

        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        SoundtrackEditorActivity editor = Robolectric.buildActivity(SoundtrackEditorActivity.class, request.intent).setup().get();
        // The editor's player must be prepared before seeking works.
        await(editor.mediaPlayer::isPrepared);
        mark(editor, 1000, editor.mediaController.startMarkerButton);
        // Markers at 1000 and 3000 ms select 2 s, so at double tempo the output should last 2 / 2
        // = 1 s.
        mark(editor, 3000, editor.mediaController.endMarkerButton);
        // The bar's maximum shows x2.00, as asserted next.
        editor.tempoSeekBar.setProgress(editor.tempoSeekBar.getMax());
        assertEquals("x2.00", editor.tempoValueText.getText().toString());
        editor.applyButton.performClick();
        await(editor::isFinishing);
        shadowOf(main).receiveResult(request.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

        String track = AppPreferenceManager.getSharedPreferences(app).getString("key_audio_track_path", null);
        // The editor's result names the written file, and the main screen stores that path as the
        // track.
        assertEquals(shadowOf(editor).getResultIntent().getStringExtra("dest_file_path"), track);
        // The probed duration must be 1.0 s within 0.1 s, matching the marked range at double
        // tempo.
        assertEquals(1.0, Double.parseDouble(TestMedia.probe(new File(track), "format=duration")), 0.1);
    }

    @Test
    public void previewPlaysTheTrackWithTheSetTempoRateAndPitch() throws Exception {
        // A 440 Hz sine for 3 s, so both the played length and the pitch can be measured.
        File mp3 = TestMedia.make(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "tune.mp3"),
                "-f", "lavfi", "-i", "sine=frequency=440:duration=3", "-c:a", "libmp3lame");
        pick(mp3, AlertDialog.BUTTON_POSITIVE);
        SoundtrackEditorActivity editor = Robolectric.buildActivity(SoundtrackEditorActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        await(editor.mediaPlayer::isPrepared);
        editor.tempoSeekBar.setProgress(150);
        editor.rateSeekBar.setProgress(125);
        editor.pitchSeekBar.setProgress(15);
        // The labels must read x1.50, x1.25 and 3 for tempo 150, rate 125 and pitch 15.
        assertEquals("x1.50 x1.25 3", editor.tempoValueText.getText() + " " + editor.rateValueText.getText() + " " + editor.pitchValueText.getText());
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        int[] channels = new int[1];
        // Collects all PCM the editor's AudioTrack plays, plus its channel count, for measuring
        // afterwards.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            channels[0] = format.getChannelCount();
            pcm.write(data, 0, data.length);
        });

        editor.mediaController.pauseButton.performClick();
        // Waits until the player has stopped; the next check expects it at the file's 3000 ms end,
        // within 30 ms.
        await(() -> !editor.mediaPlayer.isPlaying());

        assertEquals(3000, editor.mediaPlayer.getCurrentPosition(), 30);
        // The played bytes are read as 16-bit samples in native order.
        ShortBuffer samples = ByteBuffer.wrap(pcm.toByteArray()).order(ByteOrder.nativeOrder()).asShortBuffer();
        // Samples divided by the channel count give frames, and frames are taken at 44100 per
        // second.
        double seconds = samples.limit() / channels[0] / 44100.0;
        // Tempo and rate both shorten playback: 3 / 1.5 / 1.25 = 1.6 s, within 0.1 s.
        assertEquals(3 / 1.5 / 1.25, seconds, 0.1);
        int crossings = 0;
        // Steps by the channel count, so each frame's first-channel sample is compared with the
        // previous frame's.
        for (int i = channels[0]; i < samples.limit(); i += channels[0]) {
            // A sign change between neighbouring samples counts as one crossing; a sine crosses
            // zero twice per cycle, hence crossings / 2 cycles.
            crossings += (samples.get(i - channels[0]) < 0) != (samples.get(i) < 0) ? 1 : 0;
        }
        // the rate raises the tone by x1.25 as well, +3 semitones by 2^(3/12)
        assertEquals(440 * 1.25 * Math.pow(2, 3 / 12.0), crossings / 2 / seconds, 25);
    }
}
