/*
 * Suspension state for a call into ThemeColors.awaitResult: resuming stores the result, flags the
 * label, and re-enters that method with this continuation.
 */
package app.core;

public final class ContinuationImpl4 extends ContinuationImpl2 {
  public Receiver owner;
  public Object result;
  public int label;

  public ContinuationImpl4(Builder completion) {
    super(completion);
  }

  @Override
  public final Object resumeStep(Object obj) {
    result = obj;
    // the sign bit marks this continuation as resumed
    label |= Integer.MIN_VALUE;
    return ThemeColors.awaitResult(null, null, this);
  }
}
