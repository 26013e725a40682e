/*
 * As a ViewModel it survives configuration changes, so started and the flag's last value outlive a
 * recreated screen.
 */
package app.core;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/** State of the project migration work: whether it was started, and its state flag. */
public class MigrationViewModel extends ViewModel {
    public boolean started;
    public final MutableLiveData<Boolean> stateLiveData = new MutableLiveData<>();
}
