/*
 * Spinner selection listener whose behaviour depends on kind. Kind 0 pushes the chosen entry value
 * into a DropDownPreference. Any other kind treats the target as a PopupListWindow and un-hides
 * the selection of its drop-down list. The target must match the kind, or the cast throws when an
 * item is selected.
 */
package app.core;

import android.view.View;
import android.widget.AdapterView;

import androidx.preference.DropDownPreference;

public final class ItemSelectionListener implements AdapterView.OnItemSelectedListener {
    public final int kind;
    public final Object target;

    public ItemSelectionListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (this.kind) {
            case 0:
                DropDownPreference drop =
                        (DropDownPreference) this.target;
                if (position >= 0) {
                    String selectedValue = drop.getEntryValues()[position].toString();
                    // Writes only a changed value that the preference's change listener accepts;
                    // for entry values ["a","b"] with value "a", position 1 offers "b" and sets it
                    // only if callChangeListener returns true.
                    if (!selectedValue.equals(drop.getValue()) && drop.callChangeListener(selectedValue)) {
                        drop.setValue(selectedValue);
                    }
                }
                return;
            default:
                // Position -1 carries no item, so the list is left as it is.
                if (position != -1) {
                    PopupListView dropDownList = ((PopupListWindow) this.target).dropDownList;
                    if (dropDownList != null) {
                        dropDownList.setListSelectionHidden(false);
                    }
                }
                return;
        }
    }

    /**
     * Clearing the selection changes nothing for either kind.
     */
    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
