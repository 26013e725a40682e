/*
 * Exposes a LiveData of SyncEvent values; observers see the latest one set.
 */
package app.core;

import androidx.lifecycle.MutableLiveData;

/** Publishes each session state it receives as a SyncEvent. */
public class SyncController {
    public final MutableLiveData<SyncEvent> events = new MutableLiveData<>();
}
