/*
 * Value handler whose work depends on kind. Kind 0 ignores the value and asks the StateController
 * to refresh, unless its state holder already holds a CompletedState. Any other kind stores the
 * incoming LoadRequest on the ContentLoader and loads its source id with reason GENERAL. In both
 * cases a suspension marker is passed straight up, and otherwise Unit is returned.
 */
package app.core;

public final class StateCollector implements ValueHandler {
    public final int kind;
    public final Object owner;

    public StateCollector(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object value, Continuation continuation) {
        Object result;
        switch (this.kind) {
            case 0:
                StateController controller = (StateController) this.owner;
                if (!(controller.stateHolder.current() instanceof CompletedState)) {
                    result = StateController.refresh(controller, true, continuation);
                    if (result == CoroutineSingletons.COROUTINE_SUSPENDED) {
                        return result;
                    }
                }
                return Unit.INSTANCE;
            default:
                LoadRequest request = (LoadRequest) value;
                ContentLoader loader = (ContentLoader) this.owner;
                Preconditions.checkNotNull(request, "<set-?>");
                loader.request = request;
                result = ContentLoader.load(loader, request.source.id, LoadReason.GENERAL, continuation);
                return result == CoroutineSingletons.COROUTINE_SUSPENDED ? result : Unit.INSTANCE;
        }
    }
}
