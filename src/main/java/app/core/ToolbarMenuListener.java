/*
 * Holds only a final reference to the ToolbarHost it was made for.
 */
package app.core;

/**
 * The action menu item listener a toolbar sets on its menu view; owner is that toolbar.
 */
public class ToolbarMenuListener {
    public final ToolbarHost owner;

    public ToolbarMenuListener(ToolbarHost owner) {
        this.owner = owner;
    }
}
