/*
 * Resumption frame for SuspendAction.execute: o saves the outcome in result, sets label's
 * Integer.MIN_VALUE bit, and calls execute with null and itself.
 */
package app.core;

public final class SuspendingAction extends es {
    public Object result;
    public final SuspendAction owner;
    public SuspendCallback continuation;
    public int label;

    public SuspendingAction(SuspendAction action, cs completion) {
        super(completion);
        this.owner = action;
    }

    @Override
    public final Object o(Object outcome) {
        this.result = outcome;
        this.label |= Integer.MIN_VALUE;
        return owner.execute(null, this);
    }
}
