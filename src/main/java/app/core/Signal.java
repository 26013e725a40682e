package app.core;

/**
 * An event handed on through SignalReceiver.onSignal.
 */
public final class Signal {
}
