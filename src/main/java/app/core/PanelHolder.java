/*
 * Pairs a toolbar, wrapped in a DecorToolbar, with the window callback for its menu events; both
 * are fixed at construction.
 */
package app.core;

import android.view.Window;

import androidx.appcompat.widget.Toolbar;

/**
 * An action bar drawn by a toolbar: the toolbar and the window callback that gets the menu
 * events.
 */
public final class PanelHolder {
    public final DecorToolbar decorToolbar;
    public final Window.Callback windowCallback;

    public PanelHolder(Toolbar toolbar, Window.Callback windowCallback) {
        // Each holder makes its own DecorToolbar wrapper around the given toolbar.
        this.decorToolbar = new DecorToolbar(toolbar);
        this.windowCallback = windowCallback;
    }

    public static final class DecorToolbar {
        public final Toolbar toolbar;

        public DecorToolbar(Toolbar toolbar) {
            this.toolbar = toolbar;
        }
    }
}
