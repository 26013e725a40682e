/*
 * Continuation for a suspending reset call. When it resumes, it stores the result, sets the sign
 * bit of label, and passes itself back into owner.reset with a null first argument.
 */
package app.core;

public final class SuspendingCall extends ContinuationImpl2 {

    public Resetter context;

    public Object result;

    public int label;

    public final Resetter owner;

    public SuspendingCall(Resetter resetter, Builder continuation) {
        super(continuation);
        owner = resetter;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        label |= Integer.MIN_VALUE;
        return owner.reset(null, this);
    }
}
