/*
 * One segment of a semaphore's segment chain, linked to its predecessor, with SEGMENT_SIZE
 * acquirer slots held in an atomic array.
 */
package app.core;

import java.util.concurrent.atomic.AtomicReferenceArray;

public final class SemaphoreSegment extends SegmentBase {
    public final AtomicReferenceArray acquirers = new AtomicReferenceArray(SemaphoreConstants.SEGMENT_SIZE);

    public SemaphoreSegment(long id, SemaphoreSegment prev, int pointers) {
        super(id, prev, pointers);
    }

    @Override
    public final int getSize() {
        return SemaphoreConstants.SEGMENT_SIZE;
    }

    @Override
    public final void clearSlot(int index, CoroutineDispatcher coroutineDispatcher) {
        // Stores the CLEARED sentinel in the slot before telling the base segment that one more
        // slot is cleared.
        this.acquirers.set(index, SemaphoreConstants.CLEARED);
        markCleared();
    }

    @Override
    public final String toString() {
        return "SemaphoreSegment[id=" + this.id + ", hashCode=" + hashCode() + ']';
    }
}
