/*
 * Abstract type that adds nothing to BaseTaskContext.
 */
package app.core;

public abstract class ResultBase extends BaseTaskContext {
}
