/*
 * Wraps one MenuProvider reference, fixed at construction.
 */
package app.core;

import androidx.core.view.MenuProvider;

/**
 * A menu provider added to a toolbar.
 */
public final class MenuProviderEntry {
    public final MenuProvider target;

    public MenuProviderEntry(MenuProvider target) {
        this.target = target;
    }
}
