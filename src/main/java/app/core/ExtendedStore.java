/*
 * Interface extending BaseStore without adding any members of its own.
 */
package app.core;

public interface ExtendedStore extends BaseStore {
}
