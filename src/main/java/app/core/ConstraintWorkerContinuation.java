/*
 * Continuation frame that resumes ConstraintTrackingWorker.d: invokeSuspend keeps the incoming
 * result, sets the top bit of flags, then calls d again with this frame.
 */
package app.core;

import androidx.work.impl.workers.ConstraintTrackingWorker;

public final class ConstraintWorkerContinuation extends BaseContinuation {
    public Object result;
    public int flags;
    public final ConstraintTrackingWorker worker;

    public ConstraintWorkerContinuation(ConstraintTrackingWorker worker, BaseContinuation continuation) {
        super(continuation);
        this.worker = worker;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        flags |= Integer.MIN_VALUE;
        return ConstraintTrackingWorker.d(worker, null, null, null, this);
    }
}
