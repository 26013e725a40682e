/*
 * Host-side contract with a single call, which shows or hides its progress indicator.
 */
package app.core;

/**
 * A permission requester's host side, as ViewAction kind 10 drives it.
 */
public interface PermissionRequester {
    void setProgressVisible(boolean visible);
}
