/*
 * Holds two listener slots, the item-click listener and the menu builder callback, that menu
 * events are forwarded to; both start null.
 */
package app.core;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.ActionMenuView;

/**
 * The listeners of an action menu view that ProjectStore kind 2 hands its menu's events to.
 */
public final class ActionMenuHost {
    public ActionMenuView.OnMenuItemClickListener mOnMenuItemClickListener;
    public MenuBuilder.Callback mMenuBuilderCallback;
}
