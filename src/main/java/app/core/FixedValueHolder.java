/*
 * An Availability that always reports unavailable and returns the DefaultResult it was built with
 * as its state.
 */
package app.core;

public final class FixedValueHolder implements Availability {

    public final DefaultResult value;

    public FixedValueHolder(DefaultResult value) {
        this.value = value;
    }

    @Override
    public final boolean isAvailable() {
        return false;
    }

    @Override
    public final DefaultResult getState() {
        return this.value;
    }
}
