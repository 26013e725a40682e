/*
 * Continuation for a suspending call of the owner function: it keeps saved values and the resumed
 * result, then re-enters the owner.
 */
package app.core;

public final class ContinuationImpl3 extends ContinuationImpl2 {
   public SuspendFunction savedFunction;
   public SuspendState savedState;
   public SuspendTarget savedTarget;
   public Object result;
   public int labelBits;
   public final SuspendFunction owner;

   public ContinuationImpl3(SuspendFunction owner, ContinuationImpl2 completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // Sets the top bit of labelBits on each resume, leaving the lower bits as they were, before
      // this continuation goes back into execute.
      this.labelBits |= Integer.MIN_VALUE;
      return this.owner.execute(null, this);
   }
}
