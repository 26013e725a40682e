/*
 * Forwards every source value unchanged to the mediator.
 */
package app.core;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

/**
 * Hands each value of a source on to a MediatorLiveData (kind 0: as it is).
 */
public final class MediatorObserver implements Observer {
    public final MediatorLiveData target;
    public final int kind;

    public MediatorObserver(MediatorLiveData target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onChanged(Object value) {
        // setValue must run on the main thread, which is where LiveData calls its observers.
        target.setValue(value);
    }
}
