/*
 * Callback that completes the listener's task with an AuthToken when a registered, unexpired token
 * result arrives, and passes exceptions straight to the listener.
 */
package app.core;

public final class TokenResultHandler implements TokenResultCallback {
    public final RetryClock filter;
    public final ErrorCallback listener;

    public TokenResultHandler(RetryClock retryClock, ErrorCallback registrationStatusCallback) {
        this.filter = retryClock;
        this.listener = registrationStatusCallback;
    }

    @Override
    public final boolean b(Exception exc) {
        this.listener.onException(exc);
        return true;
    }

    @Override
    public final boolean a(TokenResult tokenResult) {
        // status 4 marks a registered entry
        if (tokenResult.registrationStatus == 4 && !this.filter.isExpired(tokenResult)) {
            // A registered, unexpired result with a null token throws instead of returning false.
            String str = tokenResult.authToken;
            if (str != null) {
                this.listener.taskSource.trySetResult(new AuthToken(str, tokenResult.expiresInSecs, tokenResult.tokenCreationTime));
                return true;
            }
            throw new NullPointerException("Null token");
        }
        // Any other status, or an expired result, returns false and leaves the result unhandled
        // here.
        return false;
    }
}
