/*
 * Back-press callback with two modes chosen by constructor. Kind 0 wraps a FragmentRegistry and
 * passes false to the superclass. Kind 1 wraps a ClosablePanel and passes true.
 */
package app.core;

public final class LifecycleAction extends BackPressCallback {

    public final int kind;
    public final Object target;
    public LifecycleAction(FragmentRegistry target) {
        super(false);
        kind = 0;
        this.target = target;
    }
    public LifecycleAction(ClosablePanel target) {
        super(true);
        kind = 1;
        this.target = target;
    }
    @Override
    public final void handleCallback() {
        switch(kind){
            case 0:
                FragmentRegistry registry = (FragmentRegistry) target;
                // Pending actions are run first, so the enabled check and the back stack reflect
                // them. If the registry's own callback is enabled it pops its back stack;
                // otherwise the press goes on to the back dispatcher.
                registry.executePendingActions(true);
                if (registry.backPressedCallback.enabled) {
                    registry.popBackStackImmediate();
                } else {
                    registry.backDispatcher.onBackPressed();
                }
                break;
            default:
                ClosablePanel panel = (ClosablePanel) target;
                // A panel without closeOnBack ignores the press.
                if(panel.closeOnBack) {
                    panel.dismiss();
                }
        }
    }
}
