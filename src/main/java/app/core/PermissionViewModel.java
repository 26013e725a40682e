/*
 * Restores the request-in-progress flag from the SavedStateHandle at construction, with false as
 * the default when nothing was saved.
 */
package app.core;

import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

/**
 * Saved state of the PermissionRequestFragment: whether a permission request was in progress
 * ("requestInProgress").
 */
public final class PermissionViewModel extends ViewModel {
    public final SavedStateHandle state;
    public Boolean value;

    public PermissionViewModel(SavedStateHandle state) {
        this.state = state;
        Boolean saved = state.get("requestInProgress");
        // A missing key gives Boolean.FALSE, so value is never null after construction.
        this.value = saved != null ? saved : Boolean.FALSE;
    }
}
