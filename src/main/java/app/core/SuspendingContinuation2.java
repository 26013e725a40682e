/*
 * Continuation that re-enters Producer.receiveResult when resumed. o stores the value and sets
 * label's sign bit before calling back. It then passes a COROUTINE_SUSPENDED result through
 * unchanged and wraps any other outcome in gk.
 */
package app.core;

public final class SuspendingContinuation2 extends ContinuationImpl2 {
	public final Producer controller;

	public Object result;
	public int label;

	public SuspendingContinuation2(Producer controller, ContinuationImpl2 completion) {
		super(completion);
		this.controller = controller;
	}

	@Override
	public final Object o(Object value) {
		result = value;
		label |= Integer.MIN_VALUE;
		Object outcome = Producer.receiveResult(controller, this);
		return outcome == ct.COROUTINE_SUSPENDED ? outcome : new gk(outcome);
	}
}
