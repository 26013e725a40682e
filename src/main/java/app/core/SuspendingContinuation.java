/*
 * Resumption frame for SuspendFunction.invoke: o saves the outcome in value, sets label's
 * Integer.MIN_VALUE bit, and calls invoke with two nulls and itself as the last argument.
 */
package app.core;

import java.io.Serializable;

public final class SuspendingContinuation extends es {
    public Object result;
    public Serializable savedValue;
    public int index;
    public Object value;
    public int label;
    public final SuspendFunction owner;

    public SuspendingContinuation(SuspendFunction function, es continuation) {
        super(continuation);
        this.owner = function;
    }

    @Override
    public final Object o(Object outcome) {
        this.value = outcome;
        this.label |= Integer.MIN_VALUE;
        return owner.invoke(null, null, this);
    }
}
