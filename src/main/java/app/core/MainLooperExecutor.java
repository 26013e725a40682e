/*
 * Enum singleton, so INSTANCE is created once and shared by every caller.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Executor that always posts to the main looper. It never runs the task inline, even on the main
 * thread.
 */
public enum MainLooperExecutor implements Executor {
    INSTANCE;
    /**
     * Every call uses this one handler, so tasks run in the order execute is called.
     */
    public static final Handler l = new Handler(Looper.getMainLooper());

    MainLooperExecutor() {
    }

    @Override
    public final void execute(Runnable runnable) {
        l.post(runnable);
    }
}
