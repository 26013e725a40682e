/*
 * A two-argument lambda that, when invoked, builds a fresh instance through create and runs its
 * body once with Unit. The body only rethrows a failure result and otherwise yields Unit, so
 * invoke always returns Unit unless that check throws.
 */
package app.core;

public final class LambdaContinuation extends ArityLambda implements Function2 {
    public LambdaContinuation(int i, Builder builder) {
        super(i, builder);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The result of invokeSuspend is discarded; invoke returns Unit no matter what the body
        // produced.
        LambdaContinuation lambda = (LambdaContinuation) create((CoroutineScope) obj, (Builder) obj2);
        Unit unit = Unit.INSTANCE;
        lambda.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Builder create(Object obj, Builder builder) {
        // The scope argument is not kept; only the builder is carried into the new instance, with
        // arity 2.
        return new LambdaContinuation(2, builder);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Throws if the resumed value holds a failure, so a failed resume never reaches the Unit
        // return.
        Checks.throwIfFailure(result);
        return Unit.INSTANCE;
    }
}
