/*
 * Checks the move of projects from an old shared folder into app storage. The test builds the old
 * folder with its database and a 100-byte video, next to a project already in app storage. It then
 * opens the project list, presses the migration fragment's primary button and waits for the
 * fragment to go. Afterwards the old folder must hold the .migrated marker, and the video must sit
 * in app storage at full length. The list must show both projects, each with a store row.
 */
package com.alvomex.ui.projectlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.FragmentManager;
import androidx.startup.InitializationProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.alvomex.Device;

import app.core.CachedFile;
import app.core.ProjectMigrationFragment;
import app.core.ProjectStore;
import app.core.ProjectStoreTest;
import app.core.StorageManager2;

@RunWith(RobolectricTestRunner.class)
public class MigrateWorkerTest {

    @Test
    public void movesTheOldSharedFolderIntoAppStorage() throws Exception {
        Device.setUp();
        StorageManager2.instance = null;
        ProjectStore.instance = null;
        Context app = RuntimeEnvironment.getApplication();
        // the process start runs the manifest's androidx.startup provider (WorkManager's initializer)
        Robolectric.setupContentProvider(InitializationProvider.class, "com.alvomex.androidx-startup");
        // a project recorded in the app before the move
        ProjectStoreTest.recorded(app);
        // what an earlier version left in shared storage
        File old = new File(Environment.getExternalStorageDirectory(), "AlvoMex");
        ProjectStoreTest.oldDatabase(old, 6, "Holiday", "20200101-100000.avi", ProjectStoreTest.SETTINGS, true);
        // A 100-byte video is enough: only its length is checked after the move, which shows the
        // content was carried over and not just the name.
        try (FileOutputStream out = new FileOutputStream(new File(old, "20200101-100000.avi"))) {
            out.write(new byte[100]);
        }

        ProjectListActivity activity = Robolectric.buildActivity(ProjectListActivity.class).setup().get();
        FragmentManager fm = activity.getSupportFragmentManager();
        ((ProjectMigrationFragment) fm.findFragmentByTag("migration_fragment")).primaryButton.performClick();
        // Up to 1000 passes of a 10 ms sleep and an idle, about 10 s. The sleep lets the worker
        // run on its own thread, and the idle delivers its result to the fragment manager.
        for (int i = 0; i < 1000 && fm.findFragmentByTag("migration_fragment") != null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(fm.findFragmentByTag("migration_fragment"));
        assertTrue(new File(old, ".migrated").exists());
        File moved = new File(StorageManager2.getInstance(app).getStorageDir(), "20200101-100000.avi");
        assertEquals(100, moved.length());

        // the old project stands next to the app's own, each with its video
        ListView view = ProjectListActivityTest.rows(activity, 2);
        HashSet<String> names = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            CachedFile row = (CachedFile) view.getAdapter().getItem(i);
            // findProjectId gives -1 when no row matches, so >= 0 proves each listed file has its
            // project row. errorMessage is the field the list tests read as a row's title.
            assertTrue(ProjectStore.getInstance(app).findProjectId(row.file) >= 0);
            names.add(row.errorMessage);
        }
        // A set is used because this test does not check the order of the two rows.
        assertEquals(new HashSet<>(Arrays.asList("Holiday", "20240101-100000")), names);
    }
}
