/*
 * Single-method type: schedule takes an af0 task and returns a ScheduledFuture.
 */
package app.core;

import java.util.concurrent.ScheduledFuture;

public interface TaskScheduler {
    ScheduledFuture schedule(af0 task);
}
