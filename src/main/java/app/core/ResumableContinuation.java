/*
 * Continuation that stores the resumed result and sets label's sign bit. It then re-enters
 * controller.execute, passing null and itself, and returns whatever that call returns.
 */
package app.core;

public final class ResumableContinuation extends ContinuationImpl2 {
	public final SuspendTask controller;

	public PendingValue pendingValue;
	public boolean pendingFlag;
	public Object result;
	public int label;

	public ResumableContinuation(SuspendTask controller, ContinuationImpl2 continuation) {
		super(continuation);
		this.controller = controller;
	}

	@Override
	public final Object o(Object result) {
		this.result = result;
		this.label |= Integer.MIN_VALUE;
		return controller.execute(null, this);
	}
}
