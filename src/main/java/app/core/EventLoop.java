/*
 * Event loop base that keeps a FIFO task queue, created lazily, and a use count packing two
 * counters into one long. Unconfined uses add 2^32 and confined uses add 1. Subclasses supply the
 * thread, the shutdown and the next-time logic.
 */
package app.core;

public abstract class EventLoop extends BaseKeyedStore {
    public DoubleEndedQueue queue;
    public long useCount;
    public boolean released;

    public abstract Thread getThread();
    public abstract void shutdown();
    public abstract long getNextTime();

    public void scheduleDelayed(final long canStartAt, final DelayedTask block) {
        // Delayed tasks go to FallbackExecutor unless a subclass overrides this.
        FallbackExecutor.INSTANCE.schedule(canStartAt, block);
    }

    public final void incrementUseCount(final boolean unconfined) {
        // For example, one unconfined and two confined increments give 0x100000002.
        useCount += unconfined? 0x100000000L : 1;
        if (!unconfined) released = true;
    }

	public final void decrementUseCount(final boolean unconfined) {
        useCount -= unconfined? 0x100000000L : 1;
        // Shuts down once the count reaches zero or below, but only after at least one confined
        // increment has set released.
        if (useCount <= 0 && released) {
            shutdown();
        }
    }

	/*     Task queue access     */

	public final void enqueue(final QueuedTask task) {
        DoubleEndedQueue dq = queue;
        if (dq == null) {
            dq = new DoubleEndedQueue();
            queue = dq;
        }
        dq.addLast(task);
    }

	/** @return true if processed an item of work */
	public final boolean processNextTask() {
        DoubleEndedQueue dq = queue;
        if (dq == null)
					return false;
		// Tasks are taken from the head and run on the caller's thread, in the order they were
		// enqueued.
		final QueuedTask task = dq.isEmpty()? null : (QueuedTask)dq.removeFirst();
        if (task == null)
					return false;
		task.run();
        return true;
    }

    public static final int BASE = 0;
}
