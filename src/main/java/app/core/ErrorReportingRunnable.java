/*
 * A Runnable base that runs the subclass's execute and passes any Exception it throws to the
 * optional ErrorCallback rather than letting it escape.
 */
package app.core;

public abstract class ErrorReportingRunnable implements Runnable {

    public final ErrorCallback callback;

    public ErrorReportingRunnable() {
        this.callback = null;
    }

    @Override
    public final void run() {
        try {
            this.execute();
        } catch (Exception err) {
            final ErrorCallback callback = this.callback;
            // After the no-argument constructor the callback is null, so exceptions are swallowed.
            if (null != callback) {
                callback.onError(err);
            }
        }
    }

    public abstract void execute();

    public ErrorReportingRunnable(ErrorCallback cb) {
        this.callback = cb;
    }
}
