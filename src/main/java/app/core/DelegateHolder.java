/*
 * Holds one SessionDataStore reference, fixed when constructed and never reassigned.
 */
package app.core;

public final class DelegateHolder
{
    public final SessionDataStore delegate;

    public DelegateHolder(final SessionDataStore delegate) {
        this.delegate = delegate;
    }
}
