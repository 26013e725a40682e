/*
 * An InitializationTask built from an AppContext whose isDeferred always returns false.
 */
package app.core;

public final class DisabledFlagWrapper extends InitializationTask {

    @Override public final boolean isDeferred() {
        return false;
    }

    public DisabledFlagWrapper(AppContext context) {
        super(context);
    }
}
