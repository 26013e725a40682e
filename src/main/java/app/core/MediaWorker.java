/*
 * Gives recording threads a shared startup and state handshake. start() blocks the caller until
 * run() counts down the latch. requestStop, setPaused and release change state under lock and wake
 * waiters on stateChanged. Subclasses must count down startedLatch early in run() and wait on
 * stateChanged while paused; a worker starts paused.
 */
package app.core;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Base of the recording threads (the video writer and the audio sources). lock guards running,
 * paused and speedFactor; stateChanged wakes the worker when they change. start() returns once
 * run() has counted down startedLatch.
 */
public abstract class MediaWorker extends Thread {
    public final ReentrantLock lock = new ReentrantLock();
    public final Condition stateChanged = lock.newCondition();
    public final CountDownLatch startedLatch = new CountDownLatch(1);
    /**
     * volatile lets loops read the flags without the lock; writes still go through the lock so a
     * waiting worker cannot miss the signal.
     */
    public volatile boolean running = false;
    public volatile boolean paused = true;
    public float speedFactor = 1.0f;

    /** Names the thread and sets its priority before it starts. */
    public void configureThread() {
        setName(getClass().getSimpleName());
    }

    /** Starts the thread and waits until its run() is under way. */
    @Override
    public synchronized void start() {
        configureThread();
        super.start();
        try {
            // A thread that dies before counting down does not keep the caller waiting.
            while (!startedLatch.await(10, TimeUnit.MILLISECONDS) && isAlive()) {
            }
        } catch (InterruptedException e) {
            // The interrupt flag is restored so the caller can still see it; start then returns
            // without waiting any longer.
            Thread.currentThread().interrupt();
        }
    }

    public void requestStop() {
        lock.lock();
        try {
            // Signalling under the lock wakes a worker waiting in stateChanged.await, so it sees
            // running is false and can leave its loop.
            running = false;
            stateChanged.signalAll();
        } finally {
            lock.unlock();
        }
    }

    public void setPaused(boolean value) {
        lock.lock();
        try {
            paused = value;
            stateChanged.signalAll();
        } finally {
            lock.unlock();
        }
    }

    /** Stops the thread and waits for it to end. */
    public void release() {
        requestStop();
        // A worker that releases itself would wait forever on its own join, so it only asks to
        // stop.
        if (Thread.currentThread() == this) {
            return;
        }
        boolean interrupted = false;
        // The loop repeats because an interrupt ends join early. Interrupts are remembered and
        // restored only after the thread has ended, so release never returns while the worker is
        // still alive.
        while (isAlive()) {
            try {
                join();
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }
}
