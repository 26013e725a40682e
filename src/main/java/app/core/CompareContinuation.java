/*
 * Holds the suspension state for CompareOps.compare: its source, target, two flags, the resumed
 * result and the label.
 */
package app.core;

public final class CompareContinuation extends ContinuationImpl {
    public CompareSource source;
    public CompareTarget target;
    public boolean firstOption;
    public boolean secondOption;
    public Object result;
    public int label;

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return CompareOps.compare(null, false, false, null, this);
    }

    public CompareContinuation(Continuation completion) {
        super(completion);
    }
}
