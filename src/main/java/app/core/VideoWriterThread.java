/*
 * Worker thread that passes one video frame at a time to NativeAvMuxer under a shared lock. run
 * waits on frameCondition while running and idle, then writes the current frame with the lock
 * released, marks idle and signals so that the next frame can be supplied. Pause changes are sent
 * to the muxer before the next write. forceWrite lets frames through while paused until the muxer
 * returns 1. Stopping, a write error or a thrown failure resets the state and wakes waiters on
 * both conditions.
 */
package app.core;

import com.alvomex.av.recorder.writer.NativeAvMuxer;

import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.locks.Condition;

public final class VideoWriterThread extends MediaWorker {
  // Frame writer state
  public VideoFrame frame = null;
  /**
   * True when no frame is waiting; run blocks while it stays true.
   */
  public boolean idle = true;
  /**
   * Set when pausing so frames keep being written until the muxer returns 1; cleared on unpause.
   */
  public boolean forceWrite = false;

  // Synchronization primitive
  public final Condition frameCondition = lock.newCondition();

  public VideoWriterThread() {
    // Allocated but not kept
    new ArrayBlockingQueue<>(1);
  }

  @Override
  public void configureThread() {
    setName(VideoWriterThread.class.getSimpleName());
    setPriority(7);
  }

  @Override
  public void requestStop() {
    // running is cleared under the lock and waiters are signalled so run's wait loop wakes and
    // exits.
    lock.lock();
    try {
      running = false;
      frameCondition.signalAll();
    } finally {
      lock.unlock();
    }
    super.requestStop();
  }

  @Override
  public void setPaused(boolean value) {
    lock.lock();
    try {
      // A repeated pause is ignored so forceWrite is not set again.
      if (value && paused) return;

      super.setPaused(value);
      forceWrite = value;
      frameCondition.signalAll();
    } finally {
      lock.unlock();
    }
  }

  @Override
  public void run() {
    final var stateChanged = this.stateChanged;
    final var frameCondition = this.frameCondition;
    ProtoEnums.setThreadPriority(-6);
    ProtoEnums.prepareThread();

    lock.lock();
    try {
      // audioPaused tracks the last pause state sent to the muxer and starts true to match paused,
      // so the first unpaused frame sends pauseVideo(false).
      boolean isAudioPaused, audioPaused = true;
      running = true;
      paused = true;
      NanoClock.getNanoTime();
      startedLatch.countDown();
      idle = true;
      frameCondition.signalAll();
      while (true) {
        // Leaves the wait when running is false or a frame is pending; an interrupt is treated as
        // a stop.
        do {
          isAudioPaused = running;
          if (!isAudioPaused) break;
          if (!idle) break;
          try {
            frameCondition.await();
          } catch (InterruptedException ex) {
            running = false;
          }
        } while (true);
        if (!isAudioPaused) break;

        var frame = this.frame;
        if (frame != null) {
          long now = NanoClock.getNanoTime();
          // For a pause, a frame timestamp in the past moves the reported time forward: timestamp
          // 1000 and now 1500 give -500, so 2000 is reported.
          long waitTimestamp = frame.timestamp - now;
          final var paused = this.paused;
          if (audioPaused != paused) {
            if (paused && waitTimestamp < 0) {
              now -= waitTimestamp;
            }
            NativeAvMuxer.pauseVideo(audioPaused = paused, now);
          }

          if (!paused || forceWrite) {
            int result = -1;
            if (!idle) {
              // The lock is released during the native write so setPaused and requestStop can run,
              // and it is retaken in the finally block.
              lock.unlock();
              try {
                result = NativeAvMuxer.writeVideoFrame((ByteBuffer) frame.data, frame.timestamp);
              } finally {
                lock.lock();
              }
              // A negative result reports the error and leaves the loop for the normal cleanup.
              if (result < 0) {
                RecordingManager.notifyError(result, "Error writing video frame!");
                break;
              } else if (result == 1 && this.paused) {
                forceWrite = false;
              }
            }
          }
          // Marked idle even when a paused frame was skipped, so that frame is dropped.
          idle = true;
          frameCondition.signal();
        }
      }
    } catch (Throwable t) {
      try {
        Logger.logException(t);
        RecordingManager.notifyError(-1, "Video recorder error: " + t.getMessage());
      } finally {
        running = false;
        idle = true;
        paused = true;
        forceWrite = false;
        stateChanged.signalAll();
        frameCondition.signal();
        lock.unlock();
      }
      return;
    }

    running = false;
    idle = true;
    paused = true;
    forceWrite = false;
    stateChanged.signalAll();
    frameCondition.signal();
    lock.unlock();
  }
}
