/*
 * Calls the launcher's startNextActivity when run, and carries its own main-thread handler for
 * posting itself.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;

import com.alvomex.ui.LauncherActivity;

/**
 * Opens the launcher's next screen; LauncherActivity posts it on handler once its window has had
 * focus for 2 s.
 */
public final class DelayedStartRunnable implements Runnable {
    public final LauncherActivity activity;
    /**
     * Bound to the main looper, so anything posted on it runs on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public DelayedStartRunnable(LauncherActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.startNextActivity();
    }
}
