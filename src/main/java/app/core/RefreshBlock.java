/*
 * Coroutine body that runs a callback's query again each time a refresh is flagged and posts every
 * result to the callback's LiveData.
 */
package app.core;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * The coroutine body of ViewAction kind 14: runs the query again while a refresh is pending and
 * posts each result.
 */
public final class RefreshBlock implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final InvalidationCallback callback;
    public final Continuation completion;
    public final int kind;

    public RefreshBlock(InvalidationCallback callback, Continuation completion, int kind) {
        this.callback = callback;
        this.completion = completion;
        this.kind = kind;
    }

    @Override
    public Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        // compareAndSet clears the flag in the same step that reads it. A refresh flagged while a
        // query runs therefore makes the loop go round once more, and one flag is never handled
        // twice.
        while (callback.refreshPending.compareAndSet(true, false)) {
            try {
                // postValue is used because the body may run off the main thread. A failing query
                // is only logged, and the loop goes on to the next check.
                callback.liveData.postValue(callback.query.call());
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        return Unit.INSTANCE;
    }
}
