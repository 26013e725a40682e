/*
 * Links an AlertDialog to a MenuBuilder shown through a ListMenuPresenter. Clicking a dialog row
 * performs the matching adapter item, dismissing the dialog tells the presenter to close the menu,
 * and closing this menu (or all menus) dismisses the dialog. MENU and BACK keys close both only
 * when the release follows a press tracked through the decor view's dispatcher state; other keys
 * go to the menu's shortcut lookup. The menu, menuPresenter and dialog fields must be set before
 * any callback fires, since only onCloseMenu checks dialog for null.
 */
package app.core;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.ListMenuPresenter;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPresenter;

public final class DialogMenuListener implements DialogInterface.OnKeyListener, DialogInterface.OnClickListener,
        DialogInterface.OnDismissListener, MenuPresenter.Callback {
    public MenuBuilder menu;
    public ListMenuPresenter menuPresenter;
    public AlertDialog dialog;

    @Override
    public final void onCloseMenu(MenuBuilder m, boolean allMenusAreClosing) {
        if (allMenusAreClosing || m == this.menu) {
            AlertDialog dialog = this.dialog;
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    @Override
    public final boolean onOpenSubMenu(MenuBuilder subMenu) {
        return false;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MenuBuilder menu = this.menu;
        ListMenuPresenter presenter = this.menuPresenter;
        // which is a position in the presenter's adapter; the item is performed with no view and
        // zero flags.
        menu.performItemAction((MenuItem) presenter.getAdapter().getItem(which), null, 0);
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        this.menuPresenter.onCloseMenu(this.menu, true);
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        MenuBuilder menu = this.menu;
        // 82: KEYCODE_MENU, 4: KEYCODE_BACK
        if (keyCode == 82 || keyCode == 4) {
            // Action 0 is ACTION_DOWN; only the first, non-repeated press is tracked, so the
            // matching release can be recognised below.
            if (event.getAction() == 0 && event.getRepeatCount() == 0) {
                Window window = this.dialog.getWindow();
                if (window != null) {
                    View decorView = window.getDecorView();
                    if (decorView != null) {
                        KeyEvent.DispatcherState dispatcherState = decorView.getKeyDispatcherState();
                        if (dispatcherState != null) {
                            dispatcherState.startTracking(event, this);
                            return true;
                        }
                    }
                }
            } else if (event.getAction() == 1 && !event.isCanceled()) {
                Window window = this.dialog.getWindow();
                if (window != null) {
                    View decorView = window.getDecorView();
                    if (decorView != null) {
                        KeyEvent.DispatcherState dispatcherState = decorView.getKeyDispatcherState();
                        if (dispatcherState != null && dispatcherState.isTracking(event)) {
                            menu.close(true);
                            // This dismisses the DialogInterface passed to the callback, not the
                            // dialog field.
                            dialog.dismiss();
                            return true;
                        }
                    }
                }
            }
        }
        // Keys not consumed above, including a press when no window, decor view or dispatcher
        // state exists, fall through to the menu's shortcut lookup.
        return menu.performShortcut(keyCode, event, 0);
    }
}
