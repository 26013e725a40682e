/*
 * Observes two streams for ShareListActivity, chosen by kind. Kind 0 receives the list of target
 * apps and hands it to the adapter. Kind 1 receives a file path. It acts only when that path is
 * the activity's shared file and the file counts as exported; it then switches the view model's
 * exportFile to the export and starts PreviewStartTask on a new thread.
 */
package app.core;

import android.content.pm.ResolveInfo;

import androidx.lifecycle.Observer;

import com.alvomex.ui.share.ShareListActivity;

import java.io.File;
import java.util.List;

/**
 * Kind 0: shows the loaded share targets. Kind 1: when the shared file has just been exported,
 * loads the targets again for its MP4.
 */
public final class ShareListObserver implements Observer<Object> {
    public final ShareListActivity activity;
    public final int kind;

    public ShareListObserver(ShareListActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onChanged(Object value) {
        if (kind == 0) {
            activity.adapter.setItems((List<ResolveInfo>) value);
            return;
        }
        File shared = activity.sharedFile;
        // The value is compared as a string with the shared file's absolute path. Events for other
        // files, or events that arrive before sharedFile is set, are ignored.
        if (value == null || shared == null || !shared.getAbsolutePath().equals(value)
                || !ProtoEnums.isExported(shared)) {
            return;
        }
        File file = ProtoEnums.toExportFile(shared);
        // Set before the task starts, so taps on a share target send the export from this point
        // on.
        activity.viewModel.exportFile = file;
        new Thread(new PreviewStartTask(24, activity.viewModel, file)).start();
    }
}
