/*
 * Contract for objects that hold a MenuItemData and give it back through getItemData.
 */
package app.core;

public interface MenuItemProvider {
	void setItemData(MenuItemData itemData);
	MenuItemData getItemData();
}
