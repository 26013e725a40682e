/*
 * Trims a clip in the background. Before starting, it stops any recording and shows the trim
 * progress; doInBackground then encodes the project up to position. On completion or cancellation
 * it stops recording, and when the encoder returned 0 it cuts the clip's fragments at position
 * minus one and saves them in one database transaction. Both end paths dismiss the dialog tagged
 * trim_progress and reopen the player when the fragment has callbacks. Failures are logged and
 * shown in a toast.
 */
package app.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.alvomex.GarudaApplication;
import com.alvomex.R;
import com.alvomex.ui.player.PlayerActivity;

import java.util.ArrayList;

public final class TrimTask extends AsyncTask<String, Integer, Integer> {
    public final Context appContext;
    public final TrimFragment fragment;
    /**
     * One past the cut point, since commitTrim cuts at position - 1.
     */
    public final long position;
    public final ProjectStore repository;
    public final MediaClip timeline;

    public TrimTask(TrimFragment trimFragment, MediaClip mediaClip, ProjectStore projectStore, long j) {
        this.fragment = trimFragment;
        this.position = j;
        this.repository = projectStore;
        this.timeline = mediaClip;
        this.appContext = GarudaApplication.getAppContext();
    }

    public final void commitTrim() {
        long j;
        // Example: with position 5000 and fragments [0-3000], [3000-7000] and [7000-9000], the cut
        // is 4999. The last fragment starts after the cut and is queued for removal, the middle
        // one gets end 4999, and the first is left as it is.
        long j2 = this.position - 1;
        MediaClip mediaClip = this.timeline;
        // importedFiles is reused as the list of fragments to delete. Anything already in it is
        // also removed from fragments and deleted, and the list is emptied only after a successful
        // save.
        ArrayList arrayList = mediaClip.importedFiles;
        ArrayList arrayList2 = mediaClip.fragments;
        // With no fragments the lower bound is 0.
        if (arrayList2.size() < 1) {
            j = 0;
        } else {
            j = ((Fragment) arrayList2.get(0)).start;
        }
        long lastEnd = mediaClip.getLastFragmentEnd();
        // A cut outside the range from the first start up to the last end changes no fragment, but
        // the save below still runs.
        if (j2 >= j && j2 < lastEnd) {
            for (int i = arrayList2.size() - 1; i >= 0; i--) {
                Fragment fragment = (Fragment) arrayList2.get(i);
                long start = fragment.start;
                if (start > j2) {
                    arrayList.add(fragment);
                } else if (j2 >= start && j2 <= fragment.end) {
                    fragment.end = j2;
                }
            }
            arrayList2.removeAll(arrayList);
        }
        final ProjectStore repository = this.repository;
        SQLiteDatabase writableDatabase = ((ProjectDatabase) repository.value).getWritableDatabase();
        // Updates and removals share one transaction. If any of them throws,
        // setTransactionSuccessful is skipped and endTransaction rolls everything back, while the
        // in-memory lists keep their changes.
        writableDatabase.beginTransaction();

        try {
            int size = arrayList2.size();
            int i2 = 0;
            while (i2 < size) {
                Object item = arrayList2.get(i2);
                i2++;
                repository.updateFragment((Fragment) item);
            }
            ArrayList removeFragments = mediaClip.importedFiles;
            repository.removeFragments(removeFragments);
            removeFragments.clear();
            writableDatabase.setTransactionSuccessful();
        } finally {
            writableDatabase.endTransaction();
        }
    }

    @Override
    public final Integer doInBackground(String[] array) {
        try {
            // Any Throwable from encoding is logged and turned into -1, so only a returned 0 leads
            // to a commit.
            return Integer.valueOf(RecordingManager.encodeProject(this.timeline, this.position, 1.0F));
        } catch (Throwable th) {
            Logger.logError(th);
            return Integer.valueOf(-1);
        }
    }

    @Override
    public final void onCancelled(Integer integer) {
        Context context = this.appContext;

        boolean committed = false;
        // Unlike onPostExecute, this tolerates a null result. A 0 still commits the trim, and any
        // other value shows the canceled toast.
        if (integer != null && integer.intValue() == 0) {
            committed = true;
        }
        try {
            RecordingManager.stopRecording();
            if (committed) {
                commitTrim();
            } else {
                Toast.makeText(context, context.getString(R.string.operation_canceled), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // A failure while stopping or committing replaces the canceled message with the failed
            // one.
            String string = context.getString(R.string.operation_failed);
            Log.e("xp1", string);
            Logger.logError(e);
            Toast.makeText(context, string, Toast.LENGTH_SHORT).show();
        }
        if (this.fragment.callbacks != null) {
            PlayerActivity playerActivity = (PlayerActivity) this.fragment.callbacks;
            ProgressDialogFragment trimProgressDialog = (ProgressDialogFragment) playerActivity.getSupportFragmentManager().findFragmentByTag("trim_progress");
            if (trimProgressDialog != null) {
                trimProgressDialog.dismissAllowingStateLoss();
            }

            playerActivity.reopenPlayer(false);
        }
    }

    @Override
    public final void onPostExecute(Integer num) {
        boolean committed = false;
        if (num.intValue() == 0) {
            committed = true;
        }

        try {
            RecordingManager.stopRecording();
            if (committed) {
                commitTrim();
            }
        } catch (Exception e) {
            Logger.logError(e);
            // A commit failure counts as not committed, so the failure toast is shown.
            committed = false;
        }
        if (!committed) {
            Toast.makeText(this.appContext, R.string.operation_failed, Toast.LENGTH_LONG).show();
        }
        if (this.fragment.callbacks != null) {
            PlayerActivity playerActivity = (PlayerActivity) this.fragment.callbacks;
            ProgressDialogFragment trimProgressDialog = (ProgressDialogFragment) playerActivity.getSupportFragmentManager().findFragmentByTag("trim_progress");
            // The dialog may already be gone, so it is dismissed only if the tag lookup finds it.
            if (trimProgressDialog != null) {
                trimProgressDialog.dismissAllowingStateLoss();
            }
            playerActivity.reopenPlayer(false);
        }
    }

    @Override
    public final void onPreExecute() {
        // Any active recording is stopped before encoding begins.
        if (RecordingManager.isRecording()) {
            RecordingManager.stopRecording();
        }
        if (this.fragment.callbacks != null) {
            PlayerActivity playerActivity = (PlayerActivity) this.fragment.callbacks;
            playerActivity.showTrimProgress();
        }
    }

    @Override
    public final void onProgressUpdate(Integer[] numArr) {
        if (this.fragment.callbacks != null) {
            numArr[0].intValue();
        }
    }
}
