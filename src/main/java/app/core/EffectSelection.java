/*
 * One shared instance holds the index, which starts at 0, the first entry; getSelectedId and
 * setSelected read and write it directly.
 */
package app.core;

/** The effect chosen on the main screen, as an index into EffectsCatalog.EFFECTS. */
public final class EffectSelection {
    public static final EffectSelection instance = new EffectSelection();

    public int selectedIndex = 0;

    public int getSelectedId() {
        return selectedIndex;
    }

    public void setSelected(int index) {
        selectedIndex = index;
    }
}
