/*
 * Interface for attach, reset, selection and state-change hooks; four of its methods return a
 * boolean to the caller.
 */
package app.core;

import android.content.Context;

public interface MediaCallback {

	void onAttach(Context context, MenuHolder menuHolder);

	boolean isActive();

	void onReset();

	void onItemSelected(MenuEntry menuItemData);

	void onStateChanged(MenuHolder menuHolder, boolean showFade);

	boolean onItemDismissed(MenuItemData item);

	boolean onActionPerformed(MenuAction action);

	boolean onItemRequested(MenuItemData item);

}
