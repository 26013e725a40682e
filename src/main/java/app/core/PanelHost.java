/*
 * Tracks a window's menu panels and reports closes to the window's current callback. closePanel
 * always marks the panel closed, but the callback fires only for a panel that was open, and only
 * when the caller asks for it.
 */
package app.core;

import android.view.Menu;
import android.view.Window;

/**
 * The menu panels of a window and how they are closed: closing a panel tells the window callback,
 * unless the host is destroyed.
 */
public final class PanelHost {
    public final Window window;
    public PanelState[] panels;
    public boolean hasActionBar;
    public boolean destroyed;

    public PanelHost(Window window) {
        this.window = window;
    }

    /** Reports the panel closed; a null menu stands for the panel's own menu. */
    public void callOnPanelClosed(int featureId, PanelState panel, Menu menu) {
        if (menu == null && panel != null) {
            menu = panel.menu;
        }
        // The callback is fetched on every call, so a callback replaced after construction is the
        // one used. Nothing is reported once destroyed is set, when there is no callback, or when
        // no menu can be found.
        Window.Callback callback = window.getCallback();
        if (!destroyed && callback != null && menu != null) {
            callback.onPanelClosed(featureId, menu);
        }
    }

    public void closePanel(PanelState panel, boolean doCallback) {
        if (doCallback && panel.isOpen) {
            // Passing a null menu makes callOnPanelClosed use panel.menu.
            callOnPanelClosed(panel.featureId, panel, null);
        }
        panel.isOpen = false;
    }
}
