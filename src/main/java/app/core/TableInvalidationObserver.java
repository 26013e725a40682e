/*
 * Observes the given tables and, when any of them is invalidated, delivers the callback on the
 * main thread by wrapping it in a ViewAction.
 */
package app.core;

import android.os.Looper;

import java.util.Set;

public final class TableInvalidationObserver extends TableObserver
{
    public final InvalidationCallback callback;

    public TableInvalidationObserver(String[] tableNames, InvalidationCallback callback) {
        super(tableNames);
        this.callback = callback;
    }

    @Override
    public final void onInvalidated(Set tables) {
        // A null set is rejected before any task is built.
        Checks.checkNotNull(tables, "tables");
        DatabaseHolder odh = DatabaseHolder.getInstance();
        ViewAction task = new ViewAction(14, callback);
        // Comparing the threads directly tells whether the caller is on the main looper's thread.
        boolean isOnMain = Looper.getMainLooper().getThread() == Thread.currentThread();
        // Run right away on the main thread, otherwise post to it.
        if (isOnMain) task.run();
        else odh.postToMainThread(task);
    }
}
