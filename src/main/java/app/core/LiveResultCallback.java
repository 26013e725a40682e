/*
 * Turns a result callback, a code plus a payload, into a LiveData update.
 */
package app.core;

import androidx.lifecycle.MutableLiveData;

/**
 * Posts a task's outcome into a LiveData as a TaskResult: code 0 success with the data, any other
 * code an error with the Throwable.
 */
public final class LiveResultCallback implements ResultCallback {
    public final MutableLiveData<TaskResult> target;

    public LiveResultCallback(MutableLiveData<TaskResult> target) {
        this.target = target;
    }

    @Override
    public void onResult(int resultCode, Object data) {
        if (resultCode == 0) {
            // postValue works from any thread; values posted in quick succession may be merged
            // into the last one.
            target.postValue(TaskResult.success(data));
        } else {
            // Any non-zero code needs data to be a Throwable or null, otherwise the cast throws.
            target.postValue(TaskResult.error((Throwable) data));
        }
    }
}
