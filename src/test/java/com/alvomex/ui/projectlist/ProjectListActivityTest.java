/*
 * Exercises the project list under Robolectric against the real store and storage folder. Each
 * test writes project rows and videos with chosen sizes and modification times, opens the list and
 * waits for the rows, which load off the main thread. It then taps rows, row menus, the long-press
 * selection and the options menu. The checks cover the activities and service started, the files
 * and rows deleted, and the sort order kept across reopening. They also cover the result passed
 * back through the player and the warning shown when shared storage is unmounted. rows and rowMenu
 * are public so other list tests can reuse them.
 */
package com.alvomex.ui.projectlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import com.alvomex.Device;
import com.alvomex.R;
import com.alvomex.services.VideoExportService;
import com.alvomex.ui.player.PlayerActivity;
import com.alvomex.ui.share.ShareListActivity;

import app.core.CachedFile;
import app.core.Fragment;
import app.core.MediaClip;
import app.core.ProjectListFragment;
import app.core.ProjectStore;
import app.core.ProjectStoreTest;
import app.core.StorageManager2;

@RunWith(RobolectricTestRunner.class)
public class ProjectListActivityTest {
    private File dir;
    private ProjectStore store;

    @Before
    public void setUp() {
        Device.setUp();
        // the app's singletons would keep the previous test's folders
        StorageManager2.instance = null;
        ProjectStore.instance = null;
        Context context = RuntimeEnvironment.getApplication();
        dir = StorageManager2.getInstance(context).getStorageDir();
        // The folder is created here because the helpers write videos into it before any activity
        // opens.
        dir.mkdirs();
        store = ProjectStore.getInstance(context);
    }

    /** A project as MainActivity.createProject and the recorder leave it: a row, a fragment and the video. */
    private File project(String name, int size, long modified) throws Exception {
        // No soundtrack path and zero audio values; only the row, its fragment and the file matter
        // to these tests.
        MediaClip clip = new MediaClip(-1, name, name + ".avi", null, 0L, 0, 0, "{}", "2024-01-01 10:00:00");
        clip.fragments.add(new Fragment(0, 99, -1));
        store.insertProject(clip);
        File file = new File(dir, name + ".avi");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        // The modification time sets the newest-first order: a larger value sorts earlier.
        file.setLastModified(modified);
        return file;
    }

    private static ProjectListFragment list(Activity activity) {
        // The list fragment is found by its tag, so it is present only once the activity has been
        // set up.
        return (ProjectListFragment) ((ProjectListActivity) activity).getSupportFragmentManager().findFragmentByTag("list_fragment");
    }

    /** Idles the main looper until the list (loaded on worker threads) shows count rows. */
    public static ListView rows(Activity activity, int count) throws InterruptedException {
        ListView view = activity.findViewById(android.R.id.list);
        // Up to 500 passes of a 10 ms sleep and an idle, about 5 s, stopping once the adapter
        // holds exactly count rows. A list that overshoots also fails the assertion.
        for (int i = 0; i < 500 && view.getAdapter().getCount() != count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, view.getAdapter().getCount());
        // a frame, so the rows are laid out
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return view;
    }

    private static String title(ListView view, int position) {
        return ((CachedFile) view.getAdapter().getItem(position)).errorMessage;
    }

    /** Opens the row's menu and picks item in it (the popup is the window shown last). */
    public static void rowMenu(Activity activity, ListView view, int position, int item) {
        // A ListView holds children only for visible rows, so the position is made relative to the
        // first visible one before the row's menu button is clicked.
        view.getChildAt(position - view.getFirstVisiblePosition()).findViewById(R.id.projectMenu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The popup opens as a window of its own through the window manager, and the last window
        // added is taken as the menu.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        ListView menu = (ListView) find(windows.get(windows.size() - 1));
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Item ids are matched against the adapter's MenuItem entries. If nothing matches, no
            // click happens, and the idle below still runs.
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == item) {
                menu.performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view) {
        // Searches depth-first, and the first ListView in child order wins. A leaf that is not a
        // ViewGroup ends the loop at once, and null means none was found.
        if (view instanceof ListView) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void tapPlaysAndRowMenuActsOnTheVideo() throws Exception {
        // Beach is older than Alps, so in the newest-first list it sits at position 1, the row
        // every step below acts on.
        File file = project("Beach", 300, 1_000_000_000L);
        File other = project("Alps", 100, 2_000_000_000L);
        Activity activity = Robolectric.buildActivity(ProjectListActivity.class).setup().get();
        ListView view = rows(activity, 2);

        view.performItemClick(view.getChildAt(1), 1, 1);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(file.getAbsolutePath(), play.getStringExtra("fileName"));

        rowMenu(activity, view, 1, R.id.menu_send_to);
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareListActivity.class.getName(), send.getComponent().getClassName());
        assertEquals(file.getAbsolutePath(), send.getStringExtra("fileName"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        rowMenu(activity, view, 1, R.id.menu_export);
        Intent export = null;
        // Polls with sleeps alone, without idling the looper, for up to about 5 s until a started
        // service is recorded.
        for (int i = 0; i < 500 && export == null; i++) {
            Thread.sleep(10);
            export = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        assertEquals(VideoExportService.class.getName(), export.getComponent().getClassName());
        assertEquals(file.getAbsolutePath(), export.getStringExtra("infilename"));

        rowMenu(activity, view, 1, R.id.menu_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waiting for the list to drop to one row shows the delete has finished before the file,
        // the row and the other project are checked.
        rows(activity, 1);
        assertFalse(file.exists());
        assertEquals(-1, store.findProjectId(file));
        assertTrue(other.exists());
    }

    @Test
    public void listsProjectsSortedAsChosen() throws Exception {
        project("Beach", 300, 1_000_000_000L);
        project("Alps", 100, 2_000_000_000L);
        ActivityController<ProjectListActivity> controller = Robolectric.buildActivity(ProjectListActivity.class).setup();
        ListView view = rows(controller.get(), 2);
        // newest first until another order is chosen
        assertEquals("Alps", title(view, 0));

        // Worked: Beach at 300 bytes outranks Alps at 100, so sorting by size puts Beach first,
        // reversing the date order.
        shadowOf(controller.get()).clickMenuItem(R.id.sort_by_size);
        assertEquals("Beach", title(view, 0));
        // The first list is torn down so that the reopened one must read the order from storage
        // rather than from this activity.
        controller.pause().stop().destroy();

        // the chosen order (key_sort_by) holds when the list opens again
        view = rows(Robolectric.buildActivity(ProjectListActivity.class).setup().get(), 2);
        assertEquals("Beach", title(view, 0));
    }

    @Test
    public void longPressSelectsAndDeletesSeveral() throws Exception {
        File beach = project("Beach", 300, 1_000_000_000L);
        File alps = project("Alps", 100, 2_000_000_000L);
        File kept = project("Coast", 200, 3_000_000_000L);
        File loose = new File(dir, "loose.avi");
        loose.createNewFile();
        // An empty file with no store row, the oldest of the four at 500_000_000, so it is listed
        // last.
        loose.setLastModified(500_000_000L);
        Activity activity = Robolectric.buildActivity(ProjectListActivity.class).setup().get();
        ListView view = rows(activity, 4);

        // Coast, Alps, Beach, loose (a video without a row): Alps and loose are picked
        view.getOnItemLongClickListener().onItemLongClick(view, view.getChildAt(1), 1, 1);
        // With selection started by the long press on position 1, a plain click on position 3 adds
        // loose to it.
        view.performItemClick(view.getChildAt(3), 3, 3);
        // The delete runs through the selection menu held in menuHost. Once it is done, menuHost
        // is null, which the last assertion checks.
        MenuBuilder menu = (MenuBuilder) list(activity).menuHost.getMenu();
        menu.performItemAction(menu.findItem(R.id.menu_delete), 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Two rows remain, Coast and Beach. loose never had a row, so only Alps is looked up in
        // the store.
        view = rows(activity, 2);
        assertFalse(alps.exists() || loose.exists());
        assertEquals(-1, store.findProjectId(alps));
        assertTrue(beach.exists() && kept.exists() && store.findProjectId(kept) != -1);
        assertNull(list(activity).menuHost);
    }

    @Test
    public void newProjectFromThePlayersListGoesBackToTheRecorder() throws Exception {
        // A recorded project is opened as the main screen opens it, so the list is reached from
        // the player's menu.
        MediaClip clip = ProjectStoreTest.recorded(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class).putExtra("project_id", clip.id).putExtra("started_from_main", true);
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        shadowOf(player).clickMenuItem(R.id.action_my_projects);
        Intent open = shadowOf(player).getNextStartedActivity();
        // The list is built from the very intent the player started, so it sees the same extras.
        Activity activity = Robolectric.buildActivity(ProjectListActivity.class, open).setup().get();
        rows(activity, 1);

        shadowOf(activity).clickMenuItem(R.id.action_new_project);
        assertTrue(activity.isFinishing());
        // Hands the list's result to the player by hand, as the framework would when the list
        // finishes.
        shadowOf(player).receiveResult(open, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        // the player hands the list's answer on to the main screen
        assertTrue(player.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
        assertEquals(112233, shadowOf(player).getResultIntent().getIntExtra("recorder_action", 0));
    }

    @Test
    public void refreshShowsNewVideos() throws Exception {
        project("Beach", 300, 1_000_000_000L);
        Activity activity = Robolectric.buildActivity(ProjectListActivity.class).setup().get();
        rows(activity, 1);
        project("Alps", 100, 2_000_000_000L);
        shadowOf(activity).clickMenuItem(R.id.refresh);
        // Alps is newer, so once refresh reads the folder again, it takes the first row.
        assertEquals("Alps", title(rows(activity, 2), 0));
    }

    @Test
    public void warnsWhenStorageIsMissing() throws Exception {
        // the shared storage volume is taken away (unmounted)
        ShadowEnvironment.setExternalStorageState(Environment.getExternalStorageDirectory(), Environment.MEDIA_UNMOUNTED);
        // The warning dialog comes up during setup itself, and the empty view names the parent of
        // the storage folder.
        Activity activity = Robolectric.buildActivity(ProjectListActivity.class).setup().get();
        assertEquals(activity.getString(R.string.primary_storage_na_dlg_title),
                shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
        assertEquals(activity.getString(R.string.storage_location_na_text3, dir.getParent()),
                ((TextView) activity.findViewById(android.R.id.empty)).getText().toString());
    }
}
