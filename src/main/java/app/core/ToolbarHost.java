/*
 * Holds a toolbar's menu provider list and its item listener; the listener is set from outside.
 */
package app.core;

import androidx.appcompat.widget.Toolbar;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A toolbar's menu handling: the menu providers asked first about an item, then the toolbar's
 * own item listener.
 */
public final class ToolbarHost {
    public final MenuProviders mMenuHostHelper = new MenuProviders();
    public Toolbar.OnMenuItemClickListener mOnMenuItemClickListener;

    public static final class MenuProviders {
        /**
         * Copy-on-write, so providers can be added or removed while the list is being iterated.
         */
        public final CopyOnWriteArrayList<MenuProviderEntry> mMenuProviders = new CopyOnWriteArrayList<>();
    }
}
