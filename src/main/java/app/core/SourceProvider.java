/*
 * Interface for an object that supplies a SourceHandle on request.
 */
package app.core;

public interface SourceProvider {
    SourceHandle getSource();
}
