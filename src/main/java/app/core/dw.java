/*
 * o stores the incoming result, sets label's top bit and re-enters context.process with this
 * object. Its fields keep state between those calls.
 */
package app.core;

public final class dw extends es {
    public Object value1;
    public Object value2;
    public Object value3;
    public ValueCollector collector;
    public OwnerScope owner;
    public Object result;
    public int label;
    public final ContinuationDispatcher context;

    public dw(ContinuationDispatcher context, es completion) {
        super(completion);
        this.context = context;
    }

    @Override
    public final Object o(Object result) {
        this.result = result;
        label |= Integer.MIN_VALUE;
        return context.process(null, this);
    }
}
