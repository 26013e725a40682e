/*
 * A background thread takes timestamped frames from frameQueue, paces them against a wall clock
 * built from startTime and syncTime, and draws each one letterboxed onto a SurfaceHolder's
 * surface. A frame carries its pixels in a direct ByteBuffer, and present copies them into one
 * reused bitmap before drawing. Every frame taken inside the loop's try block goes back to
 * freeQueue afterwards. Callers coordinate with the loop through lock: stopRendering,
 * resumeRendering and setStartTime change the shared flags and notify, while run reports its phase
 * through state. Nothing is drawn until setHolder attaches a holder.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class SurfaceRenderThread extends Thread {
    private static final String TAG = SurfaceRenderThread.class.getSimpleName();

    public final Object lock = new Object();
    public volatile long lastFrameTime;
    /**
     * Frames waiting to be drawn. Like freeQueue it holds at most eight, and add on a full queue
     * throws IllegalStateException.
     */
    public final ArrayBlockingQueue<Frame> frameQueue = new ArrayBlockingQueue<>(8);
    /**
     * Pool of frames available for reuse; the constructor seeds it with four.
     */
    public final ArrayBlockingQueue<Frame> freeQueue = new ArrayBlockingQueue<>(8);
    public volatile long startTime = 0;
    public SurfaceHolder holder;
    /**
     * -1 means no pending sync point. run compares it with syncTime to adopt a new one.
     */
    public long pendingSyncTime = -1;
    public volatile long lastPresentTime = 0;
    public volatile long syncTime = 0;
    public volatile boolean firstFrame = true;
    public volatile boolean running = false;
    public boolean hardwareFailed;
    public volatile boolean paused = false;
    // 5 = running, 6 = sleeping, 7 = finished
    public volatile int state = 7;
    public final Paint bitmapPaint = new Paint(Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG |
            Paint.ANTI_ALIAS_FLAG);
    public final Frame drawFrame = new Frame();
    public final Rect destRect = new Rect();

    public final SurfaceCallback surfaceCallback = new SurfaceCallback(this);

    public SurfaceRenderThread() {
        super(TAG);
        getPriority();
        setPriority(Math.min(7, Thread.MAX_PRIORITY));
        // Each seed frame gets an 8-byte direct buffer, whose non-zero capacity lets recycleFrame
        // accept it back.
        for (int i = 0; i < 4; i++) {
            freeQueue.add(new Frame(0, ByteBuffer.allocateDirect(8)));
        }
    }

    /**
     * Moves every queued, undrawn frame back to the free pool, for example when the timeline
     * restarts or the loop ends.
     */
    public final void recycleFrames() {
        synchronized (lock) {
            frameQueue.drainTo(freeQueue);
        }
    }

    public final synchronized void release() {
        setHolder(null);
        holder = null;
    }

    /**
     * Frames with no buffer or a zero-capacity one, such as the end marker from stopRendering, are
     * dropped instead of pooled.
     */
    public final void recycleFrame(Frame frame) {
        if (frame.buffer != null && frame.buffer.capacity() != 0) {
            frame.buffer.clear();
            freeQueue.add(frame);
        }
    }

    public final void drawBitmap(Bitmap bitmap) {
        // Nothing is drawn while the holder is missing or its surface is still being created.
        if (holder == null || holder.isCreating()) {
            return;
        }
        final Surface surface = holder.getSurface();
        if (surface == null || !surface.isValid()) {
            return;
        }
        Canvas canvas = null;
        try {
            // A hardware canvas is tried first. After one IllegalStateException, hardwareFailed
            // stays set and every later call uses the software lockCanvas.
            if (!hardwareFailed) {
                try {
                    canvas = surface.lockHardwareCanvas();
                } catch (IllegalStateException e) {
                    hardwareFailed = true;
                }
            }
            if (canvas == null) {
                canvas = surface.lockCanvas(null);
            }
            if (canvas == null) {
                return;
            }

            // Clearing to opaque black fills the bars around a letterboxed bitmap, and the whole
            // surface when bitmap is null.
            canvas.drawColor(0xff000000);
            if (bitmap != null) {
                final int bw = bitmap.getWidth();
                final int bh = bitmap.getHeight();
                final int cw = canvas.getWidth();
                final int ch = canvas.getHeight();

                // Fit within canvas without stretching
                float scale = (float) ch / bh;
                // Example: a 100x50 bitmap on a 200x200 canvas gives scale 4 and widthScale 2. The
                // smaller value, 2, wins, so the image is drawn 200x100 at top 50.
                final float widthScale = (float) cw / bw;
                float left = 0.0f;
                float top = 0.0f;
                if (widthScale > scale) {
                    left = (cw - bw * scale) / 2f;
                } else {
                    top = (ch - bh * widthScale) / 2f;
                    scale = widthScale;
                }
                final float drawWidth = bw * scale;
                final float drawHeight = bh * scale;

                if (destRect != null) {
                    destRect.left = (int) left;
                    destRect.top = (int) top;
                    destRect.right = (int) (drawWidth + left);
                    destRect.bottom = (int) (drawHeight + top);
                } else {
                    new Rect((int) left, (int) top,
                            (int) (drawWidth + left), (int) (drawHeight + top));
                }

                // A null source rect draws the whole bitmap scaled into destRect.
                canvas.drawBitmap(bitmap, null, destRect, bitmapPaint);
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        } finally {
            // A locked canvas is posted even after a draw failure, so the surface is not left
            // locked.
            if (canvas != null) {
                try {
                    surface.unlockCanvasAndPost(canvas);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        }
    }

    public Frame pendingFrame;

    /**
     * Copying raw pixels into drawFrame lets the caller recycle the queued frame right after.
     * Frames that already carry a bitmap, and null, are drawn directly, and pendingFrame keeps
     * whatever was presented.
     */
    public final synchronized void present(Frame frame) {
        // Copy the pixels into the reusable frame
        if (frame != null && frame.bitmap == null && frame.buffer != null) {
            final ByteBuffer buffer = frame.buffer;
            final Frame df = drawFrame;
            df.timestamp = frame.timestamp;
            df.width = frame.width;
            df.height = frame.height;
            final Bitmap bitmap = BitmapAllocator.obtainBitmap(df.bitmap,
                    frame.width, frame.height);
            // rewind sets the position to zero so the copy starts at the first pixel. The buffer
            // must hold enough bytes for width x height pixels.
            bitmap.copyPixelsFromBuffer(buffer.rewind());
            df.bitmap = bitmap;
            frame = df;
        }

        drawBitmap(frame == null ? null : frame.bitmap);
        pendingFrame = frame;
    }

    /**
     * Restarts the timeline: undrawn frames are discarded, and the clock and last presented time
     * both move to time.
     */
    public final void setStartTime(long time) {
        synchronized (lock) {
            recycleFrames();
            startTime = time;
            lastPresentTime = time;
        }
    }

    /**
     * Moves surfaceCallback from the old holder to the new one; passing the current holder again
     * does nothing.
     */
    public final synchronized void setHolder(SurfaceHolder holder) {
        if (holder == this.holder) {
            return;
        }
        if (holder != null) {
            holder.addCallback(surfaceCallback);
        }
        if (this.holder != null) {
            this.holder.removeCallback(surfaceCallback);
        }
        this.holder = holder;
    }

    /**
     * Clears running and paused and wakes the loop, then waits 1 ms. If state is still 5, an end
     * marker is queued and 5 ms more are given before the thread is interrupted.
     */
    public final void stopRendering() {
        synchronized (lock) {
            running = false;
            paused = false;
            lock.notifyAll();
        }

        try {
            synchronized (lock) {
                lock.wait(1);

                if (state == 5) {
                    // Still running: queue an end marker to wake the loop
                    frameQueue.add(new Frame(-1, null));
                    lock.notify();
                    lock.wait(5);

                    // interrupt breaks a poll or wait that is still blocking. run then logs the
                    // exception and ends through its finally block.
                    if (state == 5) {
                        interrupt();
                    }
                }
            }
        } catch (InterruptedException ignore) {
        }
    }

    /**
     * Only clears paused. The pause wait in run also rechecks every 100 ms, but notifyAll wakes it
     * sooner.
     */
    public final void resumeRendering() {
        synchronized (lock) {
            paused = false;
            lock.notifyAll();
        }
    }

    /**
     * Each pass handles a pause, polls up to 50 ms for a frame, anchors the clock on the first
     * frame, drops late frames, waits for early ones, and then presents and recycles the frame.
     */
    @Override
    public final void run() {
        int skipCount;

        synchronized (lock) {
            running = true;
            pendingSyncTime = -1;
            firstFrame = true;
            lastPresentTime = startTime;
            state = 5;
            skipCount = 0;
        }

        mainLoop:
        try {
            while (running) {
                synchronized (lock) {
                    if (paused) {
                        // Pausing makes the last presented timestamp the new startTime, so the
                        // clock resumes where playback stopped.
                        startTime = lastPresentTime;
                        state = 6;
                        lock.notifyAll();

                        pendingSyncTime = -1;
                        syncTime = 1; // Ensures that syncTime != pendingSyncTime

                        // Suspend the thread
                        while (paused && running) {
                            lock.wait(100);
                        }

                        // On leaving the wait, state becomes 5 if resumed or 7 if stopped, and
                        // waiters are notified either way.
                        state = running ? (paused ? 6 : 5) : 7;
                        lock.notifyAll();

                        if (!running) {
                            break mainLoop;
                        }

                        firstFrame = true;
                    }
                }

                final Frame frame = frameQueue.poll(50, TimeUnit.MILLISECONDS);
                // Timeouts, the -1 end marker and bufferless frames loop back so that running is
                // checked again.
                if (frame == null || frame.timestamp == -1 || frame.buffer == null) {
                    continue;
                }

                try {
                    final long now = System.nanoTime() / 1000000;
                    synchronized (lock) {
                        if (firstFrame) {
                            // The first frame after start or resume anchors the clock at now,
                            // unless pendingSyncTime is set. Frames before startTime or more than
                            // 200 ms after it are skipped and firstFrame stays true, so with
                            // startTime 1000 only timestamps 1000 to 1200 pass.
                            syncTime = pendingSyncTime != -1 ? pendingSyncTime : now;
                            if (frame.timestamp < startTime) {
                                continue;
                            } else if (frame.timestamp > startTime + 200) {
                                continue;
                            }
                            firstFrame = false;
                        }
                        if (pendingSyncTime != -1 && syncTime != pendingSyncTime) {
                            syncTime = pendingSyncTime;
                        }
                        lastPresentTime = frame.timestamp;
                        // Media time now is the wall time elapsed since syncTime, added to
                        // startTime. Example: startTime 1000, syncTime 5000 and now 5040 give
                        // 1040.
                        lastFrameTime = now - syncTime + startTime;
                    }

                    // delta is how far the frame is ahead of the clock in ms. A frame at 1030 with
                    // the clock at 1050 has delta -20, so it counts as late.
                    long delta = frame.timestamp - lastFrameTime;
                    Math.abs(delta);
                    // A late frame is dropped, but never two in a row
                    if (delta < -15 && skipCount++ % 2 == 0) {
                        // Example: with skipCount 0 this frame is dropped and the count becomes 1.
                        // The next late frame fails the % 2 test and is drawn, and present resets
                        // the count.
                        continue;
                    }

                    synchronized (lock) {
                        // An early frame waits until it is at most 5 ms ahead, rereading the clock
                        // after each wait; delta 25 waits about 20 ms. A pause, a stop or a notify
                        // cuts the wait short.
                        while (delta > 5 && !paused && running) {
                            lock.wait(delta - 5);
                            lastFrameTime = (System.nanoTime() / 1000000) - syncTime + startTime;
                            delta = frame.timestamp - lastFrameTime;
                        }
                    }
                    present(frame);
                    skipCount = 0;
                } finally {
                    // Runs on skips too, so every buffered frame taken inside this try returns to
                    // freeQueue.
                    recycleFrame(frame);
                }
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        } finally {
            // However the loop ends, the flags are cleared, state becomes 7 and undrawn frames are
            // recycled. Waiters such as stopRendering are then woken.
            synchronized (lock) {
                running = false;
                paused = false;
                state = 7;
                recycleFrames();
                lock.notifyAll();
            }
        }
    }

}
