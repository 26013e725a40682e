/*
 * Holds the state of a live query: the database whose scope runs it, the coroutine context, the
 * Callable that computes the value and the LiveData it fills. refreshPending is atomic, so threads
 * can test and set it without a lock. observerCount holds the count of observers.
 */
package app.core;

import androidx.lifecycle.MutableLiveData;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineScope;

/**
 * Live query data that is computed again when its tables change (ViewAction kind 14 launches the
 * refresh while it has observers; RefreshBlock does it).
 */
public final class InvalidationCallback {

    /** Where the query runs. */
    public interface Database {
        CoroutineScope getScope();
    }

    public final Database database;
    public final CoroutineContext coroutineContext;
    public final Callable query;
    public final MutableLiveData liveData = new MutableLiveData();
    public final AtomicBoolean refreshPending = new AtomicBoolean(false);
    public int observerCount;

    public InvalidationCallback(Database database, CoroutineContext coroutineContext, Callable query) {
        this.database = database;
        this.coroutineContext = coroutineContext;
        this.query = query;
    }
}
