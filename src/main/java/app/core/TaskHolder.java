/*
 * Ties a fragment id to its current host and a result receiver. A caller uses
 * requireHostActivity() to reach the activity and deliverResult() to forward activity results to
 * whatever target is set.
 */
package app.core;

import android.content.Intent;

import androidx.activity.ComponentActivity;

/**
 * A fragment that launches activities for a result: its id (who), the host it is attached to
 * (null when detached), and the target its results are delivered to.
 */
public final class TaskHolder {
    public final String who;
    public HostCallback host;
    public ResultTarget resultTarget;

    public TaskHolder(String who) {
        this.who = who;
    }

    /** The host activity; throws when the fragment is not attached. */
    public ComponentActivity requireHostActivity() {
        // The exception message carries who, so a failure shows which fragment was detached.
        if (host == null) {
            throw new IllegalStateException("Fragment " + who + " not attached to an activity.");
        }
        return host.activity;
    }

    public void deliverResult(int requestCode, int resultCode, Intent data) {
        // A result that arrives while no target is set is dropped silently.
        if (resultTarget != null) {
            resultTarget.onResult(requestCode, resultCode, data);
        }
    }

    public interface ResultTarget {
        void onResult(int requestCode, int resultCode, Intent data);
    }
}
