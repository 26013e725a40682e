/*
 * Task that, when run, fails its job with a TimeoutFailure naming the waited time; describe
 * appends that time to the base description.
 */
package app.core;

public final class TimeoutTask extends AbstractTask implements Runnable {
    public final long time;

    public TimeoutTask(long time, TaskArgs jobContext) {
        super(jobContext, jobContext.dispatcher);
        this.time = time;
    }

    @Override
    public final String describe() {
        return super.describe() + "(timeMillis=" + time + ")";
    }

    @Override
    public final void run() {
        // The job's state is checked before the failure is raised.
        Checks.checkState(this.job);
        String message = "Timed out waiting for " + time + "";
        fail(new TimeoutFailure(message, this));
    }
}
