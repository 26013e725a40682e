/*
 * Hands a project file to a foreground export service and turns the service's local completion
 * broadcasts into LiveData updates. export posts true to exportState, builds the service intent
 * from the processor's file and its export path, then posts false again. Any failure is logged and
 * posted to exportResult as an EventWrapper. The receiver registered in the constructor keeps each
 * completion intent in current and posts a ViewAction to the main thread. onCleared unregisters
 * the receiver and shuts the executor down.
 */
package app.core;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alvomex.services.VideoExportService;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Starts the export of a project file to Movies/<name>.mp4 through VideoExportService, and
 * reports each finished export (the service's ACTION_EXPORT_COMPLETE intent) in updateEvents.
 */
public class FileViewModel extends AndroidViewModel {
    /** The file to export next. */
    public ResultProcessor source;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /** True while an export is being handed to the service. */
    public final MutableLiveData<Boolean> exportState = new MutableLiveData<>();
    /** EventWrapper of the Throwable that kept an export from starting. */
    public final MutableLiveData<Object> exportResult = new MutableLiveData<>();
    /** The last ACTION_EXPORT_COMPLETE intent. */
    public final MutableLiveData<Intent> updateEvents = new MutableLiveData<>();
    /**
     * The most recent completion intent, written by completeReceiver just before it posts its
     * action.
     */
    public Intent current;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public final BroadcastReceiver completeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            current = intent;
            // mainHandler is bound to the main looper, so ViewAction kind 22 for this model runs
            // on the main thread.
            mainHandler.post(new ViewAction(22, FileViewModel.this));
        }
    };

    public FileViewModel(Application application) {
        super(application);
        // Registered with the application context, so the receiver stays registered until
        // onCleared removes it.
        LocalBroadcastManager.getInstance(application).registerReceiver(completeReceiver,
                new IntentFilter(VideoExportService.ACTION_EXPORT_COMPLETE));
    }

    /** Main thread: publishes a finished export. */
    public final void dispatch(Intent intent) {
        // setValue must run on the main thread, unlike the postValue calls in export.
        updateEvents.setValue(intent);
    }

    public final void runExport() {
        // Exports whatever source holds at the time of the call; a null source fails inside
        // export's try block and is reported through exportResult like any other failure.
        export(source);
    }

    /** Asks VideoExportService to export the processor's file to Movies/<name>.mp4. */
    public final void export(ResultProcessor processor) {
        // postValue lets export run on any thread.
        exportState.postValue(true);
        try {
            File input = processor.file;
            File output = ProtoEnums.toExportFile(input);
            Intent intent = new Intent(getApplication(), VideoExportService.class);
            intent.putExtra("infilename", input.getAbsolutePath());
            intent.putExtra("outfilename", output.getAbsolutePath());
            // Input and output travel as absolute paths in the extras infilename and outfilename;
            // startForegroundService lets the service start even while the app is in the
            // background.
            ContextCompat.startForegroundService(getApplication(), intent);
        } catch (Exception e) {
            Logger.logError(e);
            exportResult.postValue(new EventWrapper(e));
        }
        exportState.postValue(false);
    }

    @Override
    protected void onCleared() {
        // Unregistering is needed because LocalBroadcastManager is a process-wide singleton that
        // would otherwise keep the receiver, and through it this model, reachable.
        LocalBroadcastManager.getInstance(getApplication()).unregisterReceiver(completeReceiver);
        executor.shutdown();
    }
}
