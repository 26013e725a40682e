/*
 * Checks the storage settings page when the saved folder is unavailable. The test saves a card
 * path, opens SettingsActivity, clicks the storage entry on the main settings fragment and idles
 * the looper so the page is shown. It then checks that the location list, its summary and the
 * saved preference all hold the app's external files folder, and picks that folder as a user
 * would.
 */
package app.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.alvomex.Device;
import com.alvomex.ui.settings.SettingsActivity;

@RunWith(RobolectricTestRunner.class)
public class StorageSettingsTest {

    /** A folder on a card that is gone gives way to the app's folder, which the storage page offers and keeps. */
    @Test
    public void storagePageOffersTheAppsVideoFolders() {
        Device.setUp();
        StorageManager2.instance = null;
        ProjectStore.instance = null;
        Context app = RuntimeEnvironment.getApplication();
        AppPreferenceManager.getSharedPreferences(app).edit().putString("key_storage_dir", "/storage/0000-0000/AlvoMex").commit();
        String folder = new File(app.getExternalFilesDir(null), "AlvoMex").getPath();

        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        SettingsFragment main = (SettingsFragment) activity.getSupportFragmentManager().findFragmentByTag("main");
        // onPreferenceTreeClick is called directly instead of clicking a view. The idle that
        // follows lets the fragment transaction commit.
        main.onPreferenceTreeClick(main.findPreference("screen_storage"));
        shadowOf(Looper.getMainLooper()).idle();
        StorageSettings page = (StorageSettings) activity.getSupportFragmentManager().findFragmentByTag("licenses");
        assertArrayEquals(new CharSequence[] {folder}, page.locationPreference.getEntryValues());
        assertEquals(folder, page.locationPreference.getSummary().toString());
        assertEquals(folder, AppPreferenceManager.getSharedPreferences(app).getString("key_storage_dir", null));

        // setValue runs only when the change listener accepts the folder, as it would for a tap on
        // a list item. Afterwards StorageManager2 must use that folder.
        if (page.locationPreference.callChangeListener(folder)) {
            page.locationPreference.setValue(folder);
        }
        assertEquals(new File(folder), StorageManager2.getInstance(app).getStorageDir());
    }
}
