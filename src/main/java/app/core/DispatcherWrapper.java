/*
 * Routes normal and yielding dispatches to TaskScheduler.dispatchTask on the held dispatcher. They
 * differ only in the integer passed, 6 versus 2, and the context argument is ignored.
 */
package app.core;

public abstract class DispatcherWrapper extends KeyedResource {

    public TaskScheduler dispatcher;

    @Override
    public final void dispatch(CoroutineDispatcher context, Runnable block) {
        TaskScheduler.dispatchTask(dispatcher, block,
                6);
    }

    @Override
    public final void dispatchYield(CoroutineDispatcher context, Runnable block) {
        TaskScheduler.dispatchTask(dispatcher, block,
                2);
    }
}
