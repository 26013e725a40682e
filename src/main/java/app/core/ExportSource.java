/*
 * Exposes VideoExportService's completion broadcasts as LiveData: the receiver is registered only
 * while the LiveData has active observers, and removed when the last one goes.
 */
package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.lifecycle.LiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alvomex.services.VideoExportService;

/**
 * The ACTION_EXPORT_COMPLETE broadcasts of VideoExportService, while observed.
 */
public final class ExportSource extends LiveData<Intent> {
    public final Context context;

    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // LocalBroadcastManager delivers on the main thread, which setValue requires; the
            // latest intent stays as the value, so a newly active observer receives it too.
            setValue(intent);
        }
    };

    public ExportSource(Context context) {
        this.context = context;
    }

    @Override
    protected void onActive() {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver,
                new IntentFilter(VideoExportService.ACTION_EXPORT_COMPLETE));
    }

    @Override
    protected void onInactive() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }
}
