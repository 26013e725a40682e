/*
 * Receives a wrapped request together with two int arguments.
 */
package app.core;

/**
 * Takes requests with two int arguments (MultiHolder type 8 hands them on).
 */
public interface RequestQueue {
    void enqueue(RequestWrapper request, int first, int second);
}
