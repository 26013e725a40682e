/*
 * Re-enters Producer.produce as its continuation. When it resumes, it stores the incoming result
 * and calls produce again, and any value that isn't the suspend marker comes back wrapped in a
 * Result.
 */
package app.core;

public final class ContinuationWrapper extends ContinuationImpl2 {
    public int label;
    public final Producer owner;
    public Object result;

    public ContinuationWrapper(Producer ownerStorage, ContinuationImpl2 resumeWith) {
        super(resumeWith);
        this.owner = ownerStorage;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the sign bit of label before produce is re-entered with this object.
        this.label |= Integer.MIN_VALUE;
        Object pop = this.owner.produce(null, 0, 0L, this);
        // The suspend marker passes through unwrapped, so the caller sees the suspension itself
        // rather than a Result.
        if (pop == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return pop;
        }
        return new Result(pop);
    }
}
