/*
 * A continuation that records the value it is resumed with and calls back into the owner's
 * runSuspend, passing null and itself.
 */
package app.core;

public final class ResumeContinuation extends ContinuationImpl2 {
    public PendingValue pendingValue;
    public Object result;
    public final CoroutineRunner owner;
    public int label;

    public ResumeContinuation(CoroutineRunner owner, ContinuationImpl2 completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        this.result = value;
        // ORing in Integer.MIN_VALUE sets label's sign bit and leaves its lower bits unchanged.
        this.label |= Integer.MIN_VALUE;

        return this.owner.runSuspend(null, this);
    }
}
