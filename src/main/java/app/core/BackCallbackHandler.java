/*
 * Interface for an object that dispatches back events and starts or stops listening.
 */
package app.core;

public interface BackCallbackHandler {
    void dispatch();

    void startListening();

    void stopListening();
}
