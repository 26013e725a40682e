/*
 * Wraps a Runnable so it can be stored and run later through the static runJob.
 */
package app.core;

/**
 * A piece of work put off to a later turn (ViewAction kind 3 runs it).
 */
public final class DeferredJob {
    public final Runnable work;

    public DeferredJob(Runnable work) {
        this.work = work;
    }

    public static void runJob(DeferredJob job) {
        job.work.run();
    }
}
