/*
 * Checks the project database that ProjectStore keeps, under Robolectric: a fresh store opens
 * empty at schema version 7 with a fragments table, projects from an older database file are
 * imported once and only from version 6, and a rename from the player's menu reaches both the
 * stored row and the action bar title. setUp clears the StorageManager2 and ProjectStore
 * singletons before asking for a store, so getInstance builds new ones bound to this test's
 * application. oldDatabase and recorded are public static helpers that build these fixtures.
 * recorded also writes a real media file through TestMedia and inserts its row.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.alvomex.Device;
import com.alvomex.R;
import com.alvomex.TestMedia;
import com.alvomex.ui.player.PlayerActivity;

@RunWith(RobolectricTestRunner.class)
public class ProjectStoreTest {
    /** Settings of a project as this version records it (project version, its minimum, video size). */
    public static final String SETTINGS = "{\"key_project_ver\":2400337,\"key_project_min_comp_ver\":2400337,\"key_pref_video_size\":\"160x120\"}";

    private Context context;
    private ProjectStore store;

    @Before
    public void setUp() {
        Device.setUp();
        // Both static instances are dropped before getInstance, which would otherwise hand back
        // objects built for an earlier test's application.
        StorageManager2.instance = null;
        ProjectStore.instance = null;
        context = RuntimeEnvironment.getApplication();
        store = ProjectStore.getInstance(context);
    }

    /**
     * Adds a project row (with one fragment when fragment is set) to an earlier version's database
     * in dir, made if missing, and gives the database version.
     */
    public static void oldDatabase(File dir, int version, String name, String video, String settings, boolean fragment) {
        // mkdirs makes the folder and any parents. openOrCreateDatabase then creates the file or
        // reopens the one an earlier call made, so repeated calls on one dir add rows to the same
        // database.
        dir.mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dir, "alvomex.db"), null);
        // IF NOT EXISTS lets a later call on the same file reuse both tables. The audio file path
        // column is never filled, so it stays null.
        db.execSQL("CREATE TABLE IF NOT EXISTS projects (_id INTEGER PRIMARY KEY AUTOINCREMENT, NAME TEXT, PROJECT_PATH TEXT, "
                + "AUDIO_FILE_PATH TEXT, AUDIO_DURATION INTEGER, AUDIO_SAMPLES_PER_FRAME INTEGER, "
                + "AUDIO_SAMPLE_RATE INTEGER, SETTINGS TEXT, DATE TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS fragments (_id INTEGER PRIMARY KEY AUTOINCREMENT, PROJECT_ID INTEGER, "
                + "START_FRAME INTEGER, END_FRAME INTEGER)");
        // PROJECT_PATH holds the video's path inside dir, not just its name. Duration 0, 1152
        // samples per frame and 44100 Hz are the same for every row.
        db.execSQL("INSERT INTO projects (NAME, PROJECT_PATH, AUDIO_DURATION, AUDIO_SAMPLES_PER_FRAME, AUDIO_SAMPLE_RATE, SETTINGS, DATE) "
                + "VALUES (?, ?, 0, 1152, 44100, ?, '2020-01-01 10:00:00')", new Object[] {name, new File(dir, video).getPath(), settings});
        if (fragment) {
            // MAX(_id) ties the fragment to the row just inserted. It spans frames 0 to 99, and
            // the import test checks that the end of 99 comes through.
            db.execSQL("INSERT INTO fragments (PROJECT_ID, START_FRAME, END_FRAME) SELECT MAX(_id), 0, 99 FROM projects");
        }
        // The version is set after the rows. A later call on the same dir with another number
        // relabels every row in the file.
        db.setVersion(version);
        db.close();
    }

    /**
     * A project as the recorder leaves it: a one-second AVI (MJPEG video, 44.1 kHz mono MP3 audio)
     * in the storage folder, its row and its fragment (in audio frames).
     */
    public static MediaClip recorded(Context context) throws Exception {
        // The row below stores only the file name and a null path, as a recording does, so the
        // file must sit in the storage folder itself.
        File dir = StorageManager2.getInstance(context).getStorageDir();
        // The 160x120 picture matches the video size in SETTINGS.
        TestMedia.make(new File(dir, "20240101-100000.avi"), "-f", "lavfi", "-i", "testsrc=size=160x120:rate=30",
                "-f", "lavfi", "-i", "sine=sample_rate=44100", "-t", "1", "-ac", "1", "-c:v", "mjpeg", "-c:a", "libmp3lame");
        MediaClip clip = new MediaClip(-1, "20240101-100000", "20240101-100000.avi", null, 0L, 1152, 44100, SETTINGS, "2024-01-01 10:00:00");
        // At 1152 samples per frame and 44100 Hz one second is 44100 / 1152 ≈ 38.3 frames, so the
        // inclusive range 0 to 37 (38 frames) covers the recorded second.
        clip.fragments.add(new Fragment(0, 37, -1));
        ProjectStore.getInstance(context).insertProject(clip);
        return clip;
    }

    private int count() {
        // null selection, arguments and order select every project. try-with-resources closes the
        // cursor once it has been counted.
        try (Cursor c = store.queryProjects(null, null, null, false)) {
            return c.getCount();
        }
    }

    @Test
    public void opensEmptyAtVersion7() {
        // The count runs first, so the store has opened its database before the file is opened
        // read-only below.
        assertEquals(0, count());
        File file = new File(StorageManager2.getInstance(context).defaultDir, "alvomex.db");
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(7, db.getVersion());
        try (Cursor c = db.rawQuery("SELECT * FROM fragments", null)) {
            assertEquals("_id", c.getColumnName(0));
        }
        db.close();
    }

    @Test
    public void importsProjectsOfVersion6Once() {
        // One version-6 file gets three rows: one with a fragment, one without, and one whose
        // settings give a project version above the one in SETTINGS. A separate folder holds a
        // version-5 file.
        File dir = new File(context.getCacheDir(), "old");
        oldDatabase(dir, 6, "Holiday", "a.avi", SETTINGS, true);
        oldDatabase(dir, 6, "Empty", "b.avi", SETTINGS, false);
        oldDatabase(dir, 6, "Newer", "c.avi", "{\"key_project_ver\":2500000,\"key_project_min_comp_ver\":2500000}", true);
        File older = new File(context.getCacheDir(), "older");
        oldDatabase(older, 5, "Ancient", "d.avi", SETTINGS, true);
        // a stored project whose file name only ends as the imported one's does
        store.insertProject(new MediaClip(-1, "Java", "Java.avi", null, 0L, 1152, 44100, SETTINGS, "2024-01-01 10:00:00"));

        // Only 1 of the three version-6 rows is taken in, so the row without a fragment and the
        // row with the newer version are both passed over.
        assertEquals(1, store.importProjects(new File(dir, "alvomex.db")));
        // The lookup uses the bare name a.avi, although the old row stored a path inside dir.
        MediaClip clip = store.findProjectByFile(new File("a.avi"));
        assertEquals("Holiday", clip.label);
        assertEquals(99, ((Fragment) clip.fragments.get(0)).end);
        // a second import finds the project there already; version 5 is not read
        assertEquals(0, store.importProjects(new File(dir, "alvomex.db")));
        assertEquals(0, store.importProjects(new File(older, "alvomex.db")));
        // 2 is the Java row inserted above plus Holiday. Neither the repeat import nor the
        // version-5 file added a row.
        assertEquals(2, count());
    }

    @Test
    public void renameFromThePlayerMenu() throws Exception {
        MediaClip clip = recorded(context);
        // The intent carries the id the clip holds after insertProject.
        Intent intent = new Intent(context, PlayerActivity.class).putExtra("project_id", clip.id).putExtra("started_from_main", true);
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();

        shadowOf(player).clickMenuItem(R.id.action_rename);
        // executePendingTransactions commits the dialog fragment the menu click added, so
        // findFragmentByTag can return it.
        player.getSupportFragmentManager().executePendingTransactions();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) player.getSupportFragmentManager().findFragmentByTag("edit_title")).getDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(" Beach ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the OK click posted before the row and the title
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Beach", store.getProject(clip.id).label);
        assertTrue(player.getSupportActionBar().getTitle().toString().contains("Beach"));
    }
}
