/*
 * Abstract task whose run takes the dispatcher from its AppContext, prepares it through
 * AppContext.prepare, then runs it.
 */
package app.core;

public abstract class ProxyTask extends AbstractTask {
    @Override
    public final void run() {
        Dispatcher dispatcher = ((AppContext) context).dispatcher;
        AppContext.prepare(dispatcher);
        dispatcher.run();
    }

    public ProxyTask(AppContext appContext) {
        super(appContext);
    }
}
