/*
 * Routes a compound button's checked change to a target chosen by kind: a CheckBoxPreference for
 * 0, a ChipGroup for 1, a SwitchPreference for 2, and a SwitchPreferenceCompat for any other
 * value. For the three preference kinds, the new value is first passed to the preference's a
 * method. If that returns false, the button is flipped back to its previous state; otherwise A is
 * called with the value.
 */
package app.core;

import android.widget.CompoundButton;

import androidx.preference.CheckBoxPreference;
import androidx.preference.SwitchPreference;
import androidx.preference.SwitchPreferenceCompat;

import com.google.android.material.chip.ChipGroup;

public final class CompoundCheckListener implements CompoundButton.OnCheckedChangeListener {
   public final int kind;
   public final Object target;

   public CompoundCheckListener(int kind, Object target) {
      this.target = target;
      this.kind = kind;
   }

   public final void onCheckedChanged(CompoundButton button, boolean value) {
      switch (this.kind) {
         case 0:  
        	CheckBoxPreference preference = (CheckBoxPreference)target;
        	if (!preference.a(value)) {
                button.setChecked(!value);
            } else {
            	preference.A(value);
            }
    	  break;
         case 1: 
            ChipGroup group = (ChipGroup)target;
            // While the group's v flag is set, the change is ignored entirely.
            if (!group.v) {
               int groupId = group.u;
               int id = button.getId();
               // If no chip is checked and r is set, the toggled button is checked again through c
               // and stored in u, whatever the new value is.
               if (group.getCheckedChipIds().isEmpty() && group.r) {
                  group.c(button.getId(), true);
                  group.u = button.getId();
               } else if (value) {
                  // If u holds a different chip and q is set, that chip is unchecked through c
                  // before ChipGroup.a is called with the new id. Unchecking the chip held in u
                  // passes -1 instead.
                  if (groupId != -1 && groupId != id && group.q) {
                     group.c(groupId, false);
                  }

                  ChipGroup.a(group, id);
               } else if (groupId == id) {
                  ChipGroup.a(group, -1);
               }
            }
            break;
         case 2:   
        	SwitchPreference preference1 = (SwitchPreference)target;
        	if (!preference1.a(value)) {
                button.setChecked(!value);
            } else {
            	preference1.A(value);
            }
            break; 
         default:
        	SwitchPreferenceCompat preference2 = (SwitchPreferenceCompat)target;
        	if (!preference2.a(value)) {
                button.setChecked(!value);
            } else {
            	preference2.A(value);
            }
      }
   }
}
