/*
 * Immutable pair holding an activity-result callback as primary and an activity-result contract as
 * secondary, both set once in the constructor.
 */
package app.core;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.contract.ActivityResultContract;

public final class CallbackPair {

    public final ActivityResultCallback primary;

    public final ActivityResultContract secondary;

    /**
     * The first argument becomes primary and the second secondary; neither is checked for null.
     */
    public CallbackPair(ActivityResultCallback surfaceListener, ActivityResultContract abstractEffect) {
        this.primary = surfaceListener;
        this.secondary = abstractEffect;
    }
}
