/*
 * Base for a job that runs a block as a coroutine and is also the continuation that receives the
 * block's outcome. The constructor links the job to the parent found in the given context and
 * builds its own context by adding itself to that context. invokeWithMode starts the block in one
 * of four ways. Results come back through resumeWith, which wraps failures and drives completion,
 * and onCompletion then sends the final state to onCancelled or onCompleted for subclasses to
 * handle.
 */
package app.core;

public abstract class CoroutineJob extends JobBase implements Builder, TaskScope {
   public final CoroutineDispatcher coroutineContext;

   public CoroutineJob(CoroutineDispatcher parentContext, boolean active) {
      super(active);
      // The parent is looked up in the incoming context by key, and the cast means any element
      // under that key must be a ParentJob.
      this.initParentJob((ParentJob)parentContext.get(AudioSink.KEY));
      this.coroutineContext = parentContext.plus(this);
   }

   @Override
   public final void handleCompletionException(GlException exception) {
      ExceptionHandlers.handleUncaught(exception, this.coroutineContext);
   }

   @Override
   public final void onCompletion(Object state) {
      // A failed final state carries its cause, and the handled flag is read through the atomic
      // updater, where any non-zero value counts as handled.
      if (state instanceof FailedCompletion) {
         FailedCompletion failure = (FailedCompletion)state;
         this.onCancelled(failure.cause, FailedCompletion.HANDLED.get(failure) != 0);
      } else {
         this.onCompleted(state);
      }

   }

   @Override
   public final CoroutineDispatcher getScopeContext() {
      return this.coroutineContext;
   }

   public void onCancelled(Throwable cause, boolean handled) {
   }

   public void onCompleted(Object value) {
   }

   // Ordinal 0 starts cancellably, 1 starts lazily, 2 starts at once, 3 runs the block in place.
   public final void invokeWithMode(StartMode mode, CoroutineJob receiver, Function2 block) {
      int ordinal = mode.ordinal();
      Unit unit = Unit.INSTANCE;
      if (ordinal != 0) {
         if (ordinal != 1) {
            if (ordinal != 2) {
               if (ordinal != 3) {
                  throw new GlException();
               }

               Object result;
               try {
                  CoroutineDispatcher context = this.coroutineContext;
                  // The context is entered before the block runs and restored in finally, so the
                  // earlier state comes back even when the block throws.
                  Object saved = ComparisonUtil.enterContext(context, null);

                  try {
                     ThemeColors.checkArity(2, block);
                     result = block.invoke(receiver, this);
                  } finally {
                     ComparisonUtil.exitContext(context, saved);
                  }
               } catch (Throwable e) {
                  // A throw from the block completes this job with a failure result and is not
                  // passed on to the caller.
                  this.resumeWith(Checks.createFailure(e));
                  return;
               }

               // When the block suspends, nothing is resumed here; the job is resumed later
               // through resumeWith.
               if (result != CoroutineSingletons.COROUTINE_SUSPENDED) {
                  this.resumeWith(result);
                  return;
               }
            } else {
               Intercepts.intercepted(((BaseTransform)block).create(receiver, this)).resumeWith(unit);
            }
         }

         // Ordinal 1 reaches this point without doing anything, so the block is not started here.
         return;
      }

      try {
         // The block becomes an intercepted continuation that is resumed cancellably with Unit.
         CallbackSubscriber.resumeCancellable(unit, Intercepts.intercepted(((BaseTransform)block).create(receiver, this)));
      } catch (Throwable e) {
         this.resumeWith(Checks.createFailure(e));
         // Unlike the in-place mode, a failure here is both recorded on the job and rethrown to
         // the caller.
         throw e;
      }
   }

   @Override
   public final CoroutineDispatcher getContext() {
      return this.coroutineContext;
   }

   @Override
   public final void resumeWith(Object result) {
      Throwable exception = Results.exceptionOrNull(result);
      if (exception != null) {
         // An exception is wrapped as a failure state not yet marked handled, so
         // makeCompletingOnce can tell it apart from a normal value.
         result = new FailedCompletion(exception, false);
      }

      result = this.makeCompletingOnce(result);
      // afterCompletion is skipped when makeCompletingOnce returns the pending marker.
      if (result != ThemeColors.COMPLETING_PENDING) {
         this.afterCompletion(result);
      }

   }

   @Override
   public final String cancellationMessage() {
      // For example, a subclass named LoadJob gives "LoadJob was cancelled".
      StringBuilder message = new StringBuilder();
      message.append(this.getClass().getSimpleName());
      message.append(" was cancelled");
      return message.toString();
   }
}
