/*
 * Checks the path from the project list's "open with" menu to another app reading the file. A
 * small video file is written into the app's storage folder and the row menu is fired. The
 * ACTION_VIEW intent that the list starts must then carry a content URI that the resolver can both
 * open and query. The storage singletons are reset first, so they work on the volume that
 * Device.setUp created.
 */
package com.alvomex.providers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.alvomex.Device;
import com.alvomex.R;
import com.alvomex.ui.projectlist.ProjectListActivity;
import com.alvomex.ui.projectlist.ProjectListActivityTest;

import app.core.ProjectStore;
import app.core.StorageManager2;

@RunWith(RobolectricTestRunner.class)
public class FileProviderTest {

    /** Another app opens a project video from the list ("open with") through the URI it is given. */
    @Test
    public void servesAProjectVideoToAnotherApp() throws Exception {
        Device.setUp();
        // Both classes keep a static instance. Clearing them keeps folders and projects from an
        // earlier test out of this one.
        StorageManager2.instance = null;
        ProjectStore.instance = null;
        // the library keeps the provider's roots for the process: the previous test's folders
        ((Map<?, ?>) ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
        Context context = RuntimeEnvironment.getApplication();
        File dir = StorageManager2.getInstance(context).getStorageDir();
        dir.mkdirs();
        // The bytes only need to be recognisable when read back; they are not a playable video.
        byte[] video = "RIFF....AVI LIST".getBytes();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "20240101-100000.avi"))) {
            out.write(video);
        }
        Activity activity = Robolectric.buildActivity(ProjectListActivity.class).setup().get();
        ProjectListActivityTest.rowMenu(activity, ProjectListActivityTest.rows(activity, 1), 0, R.id.menu_open_with);

        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        Uri uri = view.getData();
        assertEquals(ContentResolver.SCHEME_CONTENT, uri.getScheme());
        ContentResolver resolver = context.getContentResolver();
        // Reading the stream back through the resolver proves the URI reaches the very file
        // written above.
        try (InputStream in = resolver.openInputStream(uri)) {
            assertArrayEquals(video, in.readAllBytes());
        }
        // A null projection asks for the provider's default columns, which include the
        // OpenableColumns an opening app reads.
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            c.moveToFirst();
            assertEquals("20240101-100000.avi", c.getString(c.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
            assertEquals(video.length, c.getLong(c.getColumnIndexOrThrow(OpenableColumns.SIZE)));
            // The MIME type in the row must match the type the intent was sent with, so the
            // receiving app sees one consistent type.
            assertEquals(view.getType(), c.getString(c.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)));
        }
    }
}
