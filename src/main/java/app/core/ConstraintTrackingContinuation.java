/*
 * Holds the resumable state of a ConstraintTrackingWorker step. invokeSuspend stores the resumed
 * result in nextStep, marks suspendFlags, and re-enters ConstraintTrackingWorker.e with this same
 * continuation object.
 */
package app.core;

import androidx.work.impl.workers.ConstraintTrackingWorker;

public final class ConstraintTrackingContinuation extends SuspendContinuation {
    public TrackedState savedState;
    public Object nextStep;
    public int suspendFlags;
    public final ConstraintTrackingWorker worker;

    public ConstraintTrackingContinuation(ConstraintTrackingWorker worker, SuspendContinuation completion) {
        super(completion);
        this.worker = worker;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.nextStep = result;
        // sign bit marks the call as resumed
        this.suspendFlags |= Integer.MIN_VALUE;
        return ConstraintTrackingWorker.e(this.worker, this);
    }
}
