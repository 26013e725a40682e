package app.core;

public final class CoroutineContinuation extends ContinuationBase {
   public SuspendBody continuationNext;
   public CoroutineScope continuationCaller;
   public ReferenceHolder continuationState;
   public ContextElement continuationContext;
   public Object continuationResult;
   public Object continuationInput;
   public int continuationLabel;
   public final SuspendBody continuationOwner;

   public CoroutineContinuation(SuspendBody owner, Continuation completion) {
      super(completion);
      this.continuationOwner = owner;
   }

   /**
    * Stores the resumed value and sets the label's sign bit before re-entering the owner. It
    * returns whatever the owner returns.
    */
   @Override
   public final Object invokeSuspend(Object result) {
      this.continuationInput = result;
      this.continuationLabel |= Integer.MIN_VALUE;
      return this.continuationOwner.execute(null, this);
   }
}
