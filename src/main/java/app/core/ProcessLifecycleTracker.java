/*
 * Turns per-activity callbacks into one app-wide lifecycle by counting started and resumed
 * activities. The first start or resume moves the registry forward, and the last stop moves it
 * back. A pause is not sent at once: when the resumed count reaches zero, a delayed runnable is
 * posted, and a resume within TIMEOUT_MS cancels it, so recreating an activity leaves the state
 * alone. pauseSent and stopSent record which events went out, so each is sent only once.
 */
package app.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

/**
 * The lifecycle of the whole app process: STARTED while any activity is started, RESUMED while any
 * is resumed. ON_PAUSE and ON_STOP are sent 700 ms after the last activity pauses
 * (ViewAction kind 12), so a configuration change sends neither. init() attaches it to the
 * application's activity callbacks.
 */
public final class ProcessLifecycleTracker implements LifecycleOwner {
    public static final long TIMEOUT_MS = 700;

    /**
     * A default tracker exists before init runs; init replaces it, so code must read instance
     * again after init.
     */
    public static ProcessLifecycleTracker instance = new ProcessLifecycleTracker();

    public int startedCount;
    public int resumedCount;
    /**
     * Both start true, so the first start and resume send ON_START and ON_RESUME.
     */
    public boolean pauseSent = true;
    public boolean stopSent = true;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final LifecycleRegistry registry = new LifecycleRegistry(this);
    /**
     * Posted with TIMEOUT_MS when the last activity pauses, and removed again by a quick resume.
     */
    public final Runnable delayedPauseRunnable = new ViewAction(12, this);

    /** Starts tracking the activities of the app's process (called once, at the app's start). */
    public static void init(Context context) {
        ProcessLifecycleTracker tracker = new ProcessLifecycleTracker();
        instance = tracker;
        // The registry reaches CREATED before the callbacks are registered, so the first ON_START
        // finds it in a valid state.
        tracker.registry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new SimpleActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                tracker.activityStarted();
            }

            @Override
            public void onActivityResumed(Activity activity) {
                tracker.activityResumed();
            }

            @Override
            public void onActivityPaused(Activity activity) {
                tracker.activityPaused();
            }

            @Override
            public void onActivityStopped(Activity activity) {
                tracker.activityStopped();
            }
        });
    }

    public void activityStarted() {
        startedCount++;
        // stopSent being false here means the stop never went out, for example when a new activity
        // starts within the delay, so no second ON_START is sent.
        if (startedCount == 1 && stopSent) {
            registry.handleLifecycleEvent(Lifecycle.Event.ON_START);
            stopSent = false;
        }
    }

    public void activityResumed() {
        resumedCount++;
        if (resumedCount == 1) {
            // If the delayed pause is still waiting, cancelling it is enough because the registry
            // never left RESUMED. Example: a rotation pauses at t=0 and resumes at t=200, under
            // 700 ms, so no events are sent.
            if (pauseSent) {
                registry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
                pauseSent = false;
            } else {
                handler.removeCallbacks(delayedPauseRunnable);
            }
        }
    }

    public void activityPaused() {
        resumedCount--;
        if (resumedCount == 0) {
            handler.postDelayed(delayedPauseRunnable, TIMEOUT_MS);
        }
    }

    public void activityStopped() {
        startedCount--;
        // ON_STOP is sent here only once the pause has gone out; otherwise it is left to the
        // delayed runnable.
        if (startedCount == 0 && pauseSent) {
            registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
            stopSent = true;
        }
    }

    @Override
    public Lifecycle getLifecycle() {
        return registry;
    }
}
