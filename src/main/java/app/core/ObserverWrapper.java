/*
 * Sits between LiveData and an observer: plain values pass straight through, while an EventWrapper
 * is forwarded only when getContentIfNotHandled yields content.
 */
package app.core;

import androidx.lifecycle.Observer;

/**
 * Forwards LiveData values to an observer (kind 1), unwrapping each EventWrapper once, so an event
 * is not delivered again after the observer is re-attached.
 */
public final class ObserverWrapper implements Observer<Object> {
    public final int kind;
    public final Observer<Object> observer;

    public ObserverWrapper(int kind, Observer<Object> observer) {
        this.kind = kind;
        this.observer = observer;
    }

    @Override
    public void onChanged(Object value) {
        if (value instanceof EventWrapper) {
            value = ((EventWrapper) value).getContentIfNotHandled();
            // A null content is dropped, so the wrapped observer never gets null from an event.
            if (value == null) {
                return;
            }
        }
        observer.onChanged(value);
    }
}
