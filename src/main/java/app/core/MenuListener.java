package app.core;

import android.view.MenuItem;

/**
 * Each callback receives the MenuHolder that raised it.
 */
public interface MenuListener {

    void onMenuClosed(MenuHolder menu);

    boolean onMenuItemClicked(MenuHolder menu, MenuItem item);
}
