/*
 * Pairs an HTTP status code with its response body as an immutable value.
 */
package app.core;

/**
 * The answer to an HTTP request: status code and body.
 */
public final class StatusResult {
    public final int code;
    public final String message;

    public StatusResult(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
