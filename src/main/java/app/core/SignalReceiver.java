/*
 * Declares the single callback through which a Signal is delivered.
 */
package app.core;

/**
 * Takes Signal events.
 */
public interface SignalReceiver {
    void onSignal(Signal signal);
}
