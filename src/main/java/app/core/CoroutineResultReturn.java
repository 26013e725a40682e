/*
 * Continuation step that passes the result to Checks.throwOnFailure and then returns it as is.
 */
package app.core;

public final class CoroutineResultReturn extends ContinuationBase {
   @Override
   public final Object invokeSuspend(Object result) {
      Checks.throwOnFailure(result);
      return result;
   }

   public CoroutineResultReturn(Continuation completion, CoroutineContext context) {
      super(completion, context);
   }
}
