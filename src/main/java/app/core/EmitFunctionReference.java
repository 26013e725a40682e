/*
 * Shared function-reference object for Emitter.emit that takes receiver, value and continuation as
 * three arguments and forwards them as a direct call.
 */
package app.core;

public final class EmitFunctionReference extends FunctionRef implements TriFunction {
  public static final EmitFunctionReference INSTANCE = new EmitFunctionReference(3, Emitter.class, "emit",
      "emit(Ljava/lang/Object;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;", 0);

  public EmitFunctionReference(int arity, Class owner, String name, String signature, int flags) {
    super(arity, owner, name, signature, flags);
  }

  @Override
  public final Object invoke(Object receiver, Object value, Object completion) {
    // The casts throw ClassCastException unless the receiver is an Emitter and the completion a
    // Builder.
    return ((Emitter) receiver).emit(value, (Builder) completion);
  }
}
