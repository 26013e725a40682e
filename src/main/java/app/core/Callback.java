/*
 * Contract for taking WorkSpec batches, reporting readiness and accepting text messages.
 */
package app.core;

import androidx.work.impl.model.WorkSpec;

public interface Callback {
    void dispatch(WorkSpec... workSpecs);

    boolean isReady();

    void onMessage(String message);
}
