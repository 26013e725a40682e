/*
 * Every handled error ends in a NullPointerException, so handleError never returns.
 */
package app.core;

public final class ThrowingErrorHandler extends ErrorHandler
{
    @Override
    public final boolean handleError(Throwable e) {
        throw null;
    }

}
