package app.core;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ConsumerGate implements ValueObserver {
    public final SingleLiveEvent owner;
    public final ValueObserver delegate;

    public ConsumerGate(SingleLiveEvent owner, ValueObserver delegate) {
        this.owner = owner;
        this.delegate = delegate;
    }

    @Override
    public final void onChanged(Object value) {
        // Passes the value on only while the pending flag is set, clearing it
        if (((AtomicBoolean) this.owner.pending).compareAndSet(true, false)) {
            this.delegate.onChanged(value);
        }
    }
}
