/*
 * Checks the share list for a project. setUp registers three other apps that accept ACTION_SEND of
 * video and writes a project file. open waits for the list's rows, and send taps a row and
 * inspects the intent started. A plain project gets the export row first and is sent through a
 * content URI that reads back its own bytes. A project with an exported MP4 in the media store
 * loses the export row and is sent as that MP4's media store URI.
 */
package com.alvomex.ui.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;

import com.alvomex.Device;
import com.alvomex.ui.helper.VideoExportActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.StorageManager2;

@RunWith(RobolectricTestRunner.class)
public class ShareListActivityTest {
    private Application app;
    private File project;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Device.setUp();
        // other apps that take videos: an allowed player, a mail app (labelled to sort before the
        // player and the export), a blocked messenger
        PackageManager pm = app.getPackageManager();
        // Package and label pairs: each even index holds a package and the next index its label,
        // so the loop steps by two.
        String[] apps = {"org.videolan.vlc", "B Player", "com.example.mail", "A Mail", "com.google.android.apps.messaging", "Chat"};
        for (int a = 0; a < apps.length; a += 2) {
            // The activity's class name is the package plus .Send, the component the send intent
            // is later checked against.
            ComponentName component = new ComponentName(apps[a], apps[a] + ".Send");
            ActivityInfo info = shadowOf(pm).addActivityIfNotPresent(component);
            // nonLocalizedLabel sets the label the list sorts by, and addOrUpdateActivity stores
            // the changed info back.
            info.nonLocalizedLabel = apps[a + 1];
            shadowOf(pm).addOrUpdateActivity(info);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataType("video/*");
            // Each filter matches ACTION_SEND with the default category and any video type, so all
            // three apps resolve for a video share.
            shadowOf(pm).addIntentFilterForActivity(component, filter);
        }
        // the app's singleton would keep the previous test's folder
        StorageManager2.instance = null;
        project = new File(StorageManager2.getInstance(app).getStorageDir(), "clip.avi");
        project.getParentFile().mkdirs();
        Files.write(project.toPath(), "RIFF....AVI LIST".getBytes());
        project.setLastModified(1_000_000_000L);
    }

    /** Opens the list for the project as the project list and the player do, once its rows are in. */
    private ShareListActivity open(int rows) throws Exception {
        Intent intent = new Intent(app, ShareListActivity.class).putExtra("fileName", project.getPath());
        ShareListActivity activity = Robolectric.buildActivity(ShareListActivity.class, intent).setup().get();
        // Up to 100 passes of a 50 ms sleep and an idle, about 5 s, until the adapter has any row;
        // the exact count is asserted afterwards.
        for (int i = 0; i < 100 && activity.adapter.getCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(rows, activity.adapter.getCount());
        return activity;
    }

    /** Taps the row of app pkg and returns the content URI sent to it. */
    private Uri send(ShareListActivity activity, int position, String pkg) throws Exception {
        // Checks the row's package before the click, so a wrong order fails here rather than
        // showing up as a wrong target.
        assertEquals(pkg, activity.adapter.getItem(position).activityInfo.packageName);
        ListView list = activity.findViewById(android.R.id.list);
        list.performItemClick(null, position, position);
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(pkg, sent.getComponent().getPackageName());
        // The read grant lets the receiver open the content URI without storage access of its own.
        assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        return uri;
    }

    /** The bytes the receiving app reads from uri. */
    private byte[] read(Uri uri) throws Exception {
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            // Reads through the content resolver, as the receiving app would, so the provider
            // behind the URI is exercised.
            return in.readAllBytes();
        }
    }

    @Test
    public void listsExportFirstThenAllowedAppsAndSendsTheProjectFromTheProvider() throws Exception {
        // Three rows: export, then the two allowed apps; the messenger package is not listed.
        ShareListActivity activity = open(3);

        assertEquals(VideoExportActivity.class.getName(), activity.adapter.getItem(0).activityInfo.name);
        // Worked: the player at 1 comes ahead of the mail app at 2, although A Mail sorts before B
        // Player, so label order alone does not place a project's targets.
        assertEquals("com.example.mail", activity.adapter.getItem(2).activityInfo.packageName);
        assertArrayEquals(Files.readAllBytes(project.toPath()), read(send(activity, 1, "org.videolan.vlc")));
    }

    @Test
    public void exportedProjectIsSentAsItsMp4FromTheMediaStore() throws Exception {
        File mp4 = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "clip.mp4");
        mp4.getParentFile().mkdirs();
        Files.write(mp4.toPath(), "....ftypisom".getBytes());
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, mp4.getPath());
        // The media store row points at an MP4 in Movies that has the project's base name.
        app.getContentResolver().insert(MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), row);

        // an MP4 has no export row, and its targets are sorted by label only
        ShareListActivity activity = open(2);

        // Without the export row, label order puts A Mail at 0 and B Player at 1.
        Uri uri = send(activity, 1, "org.videolan.vlc");
        // The URI comes from the media store, and reading it returns the MP4's bytes, not the
        // AVI's.
        assertEquals(MediaStore.AUTHORITY, uri.getAuthority());
        assertArrayEquals(Files.readAllBytes(mp4.toPath()), read(uri));
    }
}
