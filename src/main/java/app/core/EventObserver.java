/*
 * Unwraps each EventWrapper; null values are skipped, and an event already handled reaches
 * onMediaResult as null, which it must accept.
 */
package app.core;

import androidx.lifecycle.Observer;

/**
 * Observes a LiveData of EventWrapper values and hands each event's content on once.
 */
public interface EventObserver extends Observer<EventWrapper> {
    void onMediaResult(Object content);

    @Override
    default void onChanged(EventWrapper event) {
        if (event != null) {
            onMediaResult(event.getContentIfNotHandled());
        }
    }
}
