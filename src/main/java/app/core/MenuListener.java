package app.core;

import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuBuilder;

/**
 * Each callback receives the menu that raised it.
 */
public interface MenuListener {

    void onMenuClosed(MenuBuilder menu);

    boolean onMenuItemClicked(MenuBuilder menu, MenuItem item);
}
