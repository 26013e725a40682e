/*
 * Retained fragment that holds the current TrimTask for a MediaClip and ties its cancellation to
 * the fragment's lifetime. startTrim validates the trim point and starts a task only when none is
 * active. cancelRunningTask and onDestroy cancel it and stop the native muxer. callbacks track the
 * host only while attached.
 */
package app.core;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.alvomex.av.recorder.writer.NativeAvMuxer;

import java.util.ArrayList;

public class TrimFragment extends androidx.fragment.app.Fragment {
    public static final int NO_FLAGS = 0;
    public TrimTask trimTask;
    public TrimCallbacks callbacks;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement TrimCallbacks leaves callbacks null.
        callbacks = context instanceof TrimCallbacks ? (TrimCallbacks) context : null;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Retaining the instance keeps trimTask across configuration changes, so onDestroy runs
        // only when the fragment is really destroyed.
        setRetainInstance(true);
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        final AsyncTask trimTask = this.trimTask;
        if (trimTask != null) {
            if (trimTask.getStatus() != AsyncTask.Status.RUNNING) {
                trimTask.isCancelled();
            }

            // cancel(false) does not interrupt a running background step; the native muxer is
            // cancelled only when cancel succeeds, meaning the task had not already finished or
            // been cancelled.
            if (trimTask.cancel(false)) {
                Object stateLock = RecordingManager.stateLock;
                NativeAvMuxer.cancel();
            }

            // Dropping the reference lets a later startTrim begin a fresh task.
            this.trimTask = null;
        }

    }

    @Override
    public final void onDetach() {
        super.onDetach();
        this.callbacks = null;
    }

    public final void cancelRunningTask() {
        final AsyncTask trimTask = this.trimTask;
        if (trimTask != null) {
            // Only a running task that is not yet cancelled is affected; a pending one is left
            // alone.
            if (trimTask.getStatus() == AsyncTask.Status.RUNNING && !this.trimTask.isCancelled()) {
                final AsyncTask trimTask2 = this.trimTask;
                if (trimTask2.getStatus() != AsyncTask.Status.RUNNING) {
                    trimTask2.isCancelled();
                }

                if (trimTask2.cancel(false)) {
                    Object stateLock = RecordingManager.stateLock;
                    NativeAvMuxer.cancel();
                }
            }
        }

    }

    public final void startTrim(final MediaClip alvoMex, final long msPastStart) {
        final AsyncTask trimTask = this.trimTask;
        // A new trim starts only with no task or a finished one; a pending or running task gets
        // the another_trim_running toast.
        if (trimTask == null || trimTask.getStatus() == AsyncTask.Status.FINISHED) {
            final ArrayList fragments = alvoMex.fragments;
            // A clip with no fragments is treated as starting at 0.
            final long start = fragments.size() < 1 ? 0L : ((Fragment)fragments.get(0)).start;
            final long lastFragmentEnd = alvoMex.getLastFragmentEnd();

            // The point must be strictly after the start and at most the last fragment end; with
            // start 1000 and end 5000, 1001 through 5000 pass, while 1000 and 5001 get the
            // invalid-position toast.
            if (msPastStart > start && msPastStart <= lastFragmentEnd) {
                // The task runs with a single null argument and is kept so later calls can check
                // its status.
                this.trimTask = (TrimTask)new TrimTask(this, alvoMex, ProjectStore.getInstance(this.requireContext()), msPastStart).execute(new String[] { null });
                return;
            }

            final Context requireContext = this.requireContext();
            int res = com.alvomex.R.string.inv_trim_position;
            // NO_FLAGS is passed as the duration; 0 is Toast.LENGTH_SHORT.
            Toast.makeText(requireContext, this.getString(res), NO_FLAGS).show();
        } else {
            final Context requireContext2 = this.requireContext();
            int res2 = com.alvomex.R.string.another_trim_running;
            Toast.makeText(requireContext2, this.getString(res2), NO_FLAGS).show();
        }

    }
}
