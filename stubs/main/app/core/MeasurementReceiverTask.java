package app.core;

import android.util.Log;

/**
 * Stand-in for the Firebase measurement work that its app receiver schedules (the SDK is not
 * served here): kind 4 uploads available event batches, kind 5 handles available triggers. With
 * no measurement backend there is nothing to upload; the step is logged.
 */
public final class MeasurementReceiverTask implements Runnable {
    public final int kind;
    public final Object target;

    public MeasurementReceiverTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        Log.v("FA", kind == 4 ? "No measurement backend: batches not uploaded" : "No measurement backend: triggers not fetched");
    }
}
