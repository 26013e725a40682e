/*
 * Forwards emit to the delegate continuation. The delegate's suspension marker is passed back
 * unchanged, and any other result is replaced by Unit.INSTANCE.
 */
package app.core;

public final class FlowAdapter implements CoroutineScope {

    public final Continuation delegate;

    public FlowAdapter(ContinuationContext delegate) {
        this.delegate = delegate;
    }

    @Override
    public final Object emit(Object value, Builder continuation) {
        Object response = delegate.emit(value, continuation);
        if (response == CoroutineSingletons.COROUTINE_SUSPENDED) return response;
        return Unit.INSTANCE;
    }
}
