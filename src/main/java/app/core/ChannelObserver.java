/*
 * Bridges a subscription callback to a shared ProcessState and its ProcessingQueue. onError
 * forwards the failure to the queue. onSubscribe records the subscription and builds a
 * ResultProcessor from it and the queue's context and executor. Then, under the queue's write
 * lock, it sets the queue state to 1 and moves all pending entries into a local list. That list is
 * posted to the queue's handler as a QueueDrainTask, so draining runs outside the lock.
 */
package app.core;

import android.os.Build;

import java.util.ArrayList;
import java.util.concurrent.locks.ReadWriteLock;

public final class ChannelObserver extends CallbackSubscriber {
    public final ProcessState state;

    public ChannelObserver(ProcessState processState) {
        this.state = processState;
    }

    @java.lang.Override
    public final void onError(Throwable processingError) {
        ProcessingQueue queue = (ProcessingQueue) this.state.queue;
        queue.notifyError(processingError);
    }

    @java.lang.Override
    public final void onSubscribe(Throwable2 throwable2) {
        this.state.subscription = throwable2;
        ProcessState processState = this.state;
        Throwable2 subscription = (Throwable2) processState.subscription;
        ProcessingQueue processingQueue = (ProcessingQueue) processState.queue;
        // The last argument depends on API level: SDK 34 and above uses EmptySetProvider's set,
        // older levels the FileDescriptorPaths default.
        processState.processor = new ResultProcessor(subscription, processingQueue.context, processingQueue.executor, Build.VERSION.SDK_INT >= 34 ? EmptySetProvider.getEmptySet() : FileDescriptorPaths.getDefault());
        ProcessingQueue queue = (ProcessingQueue) this.state.queue;
        ArrayList queueContentsCopy = new ArrayList();
        ((ReadWriteLock) queue.lock).writeLock().lock();

        try {
            queue.state = 1;
            queueContentsCopy.addAll(queue.pending);
            // Clearing inside the same locked block means no entry is both copied and left
            // pending.
            queue.pending.clear();
        } finally {
            ((ReadWriteLock) queue.lock).writeLock().unlock();
        }

        queue.handler.post(new QueueDrainTask(queueContentsCopy, queue.state, null));
    }
}
