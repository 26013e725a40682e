/*
 * A Runnable that shows a string resource as a toast, so a worker thread can post it to the main
 * thread.
 */
package app.core;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a string resource as a toast when run (post it to the main thread).
 */
public final class ResourceToast implements Runnable {
    public final Context context;
    public final int resId;
    public final int duration;

    public ResourceToast(Context context, int resId, int duration) {
        this.context = context;
        this.resId = resId;
        this.duration = duration;
    }

    @Override
    public void run() {
        // Toast needs a thread with a Looper; running this on a plain worker thread throws.
        Toast.makeText(context, resId, duration).show();
    }
}
