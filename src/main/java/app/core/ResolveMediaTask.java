/*
 * Resolves a media Uri through the view model on a worker thread and posts the success or error,
 * wrapped in an EventWrapper, to importState.
 */
package app.core;

import android.net.Uri;

/**
 * Kind 2: resolves a picked audio Uri to a MediaSourceInfo off the main thread and posts the
 * outcome as an event in the view model's importState.
 */
public final class ResolveMediaTask implements Runnable {
    public final int kind;
    public final MediaInfoViewModel viewModel;
    public final Uri uri;

    public ResolveMediaTask(int kind, MediaInfoViewModel viewModel, Uri uri) {
        this.kind = kind;
        this.viewModel = viewModel;
        this.uri = uri;
    }

    @Override
    public void run() {
        LoadResult result;
        try {
            // Any exception from resolution becomes an error result instead of escaping the worker
            // thread.
            result = LoadResult.success(viewModel.resolveMediaInfo(uri));
        } catch (Exception e) {
            Logger.logError(e);
            result = LoadResult.error(e);
        }
        // postValue is used because run() is not on the main thread.
        viewModel.importState.postValue(new EventWrapper(result));
    }
}
