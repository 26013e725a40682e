/*
 * Static wrappers over android.os.Trace that open and close asynchronous sections matched by name
 * and cookie, and report whether tracing is on.
 */
package app.core;

import android.os.Trace;

/**
 * Methods for asynchronous tracing.
 */
public abstract class AsyncTrace {
    public static void beginAsyncTrace(int cookie, String trace) {
        Trace.beginAsyncSection(trace, cookie);

    }

    public static void endAsyncTrace(int cookie, String trace) {
        Trace.endAsyncSection(trace, cookie);
    }

    public static boolean isTraceEnabled() {
        return Trace.isEnabled();
    }

}
