/*
 * A reader thread that walks the AVI packet by packet and feeds two consumers through bounded
 * queues. Free frames from the render thread come back filled with decoded JPEG pixels, and free
 * audio buffers go to the audio decode thread filled with packet bytes. take and give wait in 50
 * ms slices, so a pause or stop never leaves the thread blocked. Seeking moves the reader, resets
 * the end and timing flags, restarts the render clock and empties the decoder's input queue. At
 * the end of the file the thread parks itself in the paused state.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alvomex.av.player.AviReader;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Reads the AVI's packets in file order: audio packets (MP3 frames) go to the audio decode
 * thread, video packets (JPEG pictures) are decoded to raw pixels and queued for the render
 * thread. At the end of the file it marks the end of the audio input, waits until everything
 * queued has been played and reports the completion.
 */
public final class AviReaderThread extends ReaderThread {
    /** Media types as the reader reports them. */
    public static final int MEDIA_VIDEO = 0;
    public static final int MEDIA_AUDIO = 1;

    public AudioDecodeThread audioDecodeThread;
    /**
     * Set when readNext reports the end. run then stops reading and only waits for played(), until
     * reposition clears the flag.
     */
    public volatile boolean endOfInput;
    /**
     * While true, the next audio packet's time becomes the output's base time. It is reset on
     * every reposition, so the audio clock restarts from the new position.
     */
    public volatile boolean audioBasePending = true;
    /**
     * The time of the last video frame queued, -1 before any. played() compares it with the frame
     * the render thread last showed.
     */
    public long lastVideoTime = -1;
    /**
     * Grows to fit the largest packet seen so far and is reused for every video packet.
     */
    public ByteBuffer packet = ByteBuffer.allocateDirect(256 * 1024);
    public byte[] jpeg = new byte[0];
    public Bitmap picture;
    /**
     * preview decodes into this frame, so showing a seek preview takes nothing from the render
     * thread's free pool; the 8-byte buffer is replaced on the first decode.
     */
    public final Frame previewFrame = new Frame(0, ByteBuffer.allocateDirect(8));

    public AviReaderThread(AviReader reader) {
        super(reader);
    }

    @Override
    public long getDuration() {
        return reader.getStreamDuration();
    }

    @Override
    public void reposition(long positionMs) {
        // Seeks by the video stream when there is one, passing -1 otherwise. The position goes
        // from ms to microseconds, so 1500 ms becomes 1500000.
        final int videoStream = reader.findStream(MEDIA_VIDEO);
        reader.seekToTime(videoStream < 0 ? -1 : videoStream, positionMs * 1000L, 0);
        endOfInput = false;
        audioBasePending = true;
        lastVideoTime = -1;
        // The render clock restarts at the target position.
        playback.renderThread.setStartTime(positionMs);
        final AudioDecodeThread audio = audioDecodeThread;
        if (audio != null) {
            ByteBuffer queued;
            // Audio packets queued before the seek go back to the decoder's pool, so they are
            // never decoded after it.
            while ((queued = audio.inputBuffers.poll()) != null) {
                audio.recycleBuffer(queued);
            }
        }
    }

    @Override
    public void preview(long positionMs) {
        reposition(positionMs);
        // Reads forward, skipping audio, to the first video packet after the seek; if the file
        // ends first, nothing is shown.
        while (reader.readNext() >= 0) {
            if (reader.streamType() == MEDIA_VIDEO) {
                final long time = reader.getPtsMs();
                if (decodePicture(previewFrame)) {
                    playback.renderThread.present(previewFrame);
                    // The start time moves to the shown frame's own time, which can differ from
                    // the requested position.
                    playback.renderThread.setStartTime(time);
                }
                // Only one picture is handled per preview, whether or not it decoded.
                return;
            }
        }
    }

    /**
     * Decodes the current video packet into frame's pixel buffer (grown as needed).
     */
    public boolean decodePicture(Frame frame) {
        final int size = reader.packetSize();
        // The packet buffer and the jpeg array only grow, so a smaller picture after a large one
        // needs no new allocation.
        if (packet.capacity() < size) {
            packet = ByteBuffer.allocateDirect(size);
        }
        ((Buffer) packet).clear();
        final int read = reader.readPacket(packet);
        // An empty or failed read leaves the frame unchanged and returns false.
        if (read <= 0) {
            return false;
        }
        if (jpeg.length < read) {
            jpeg = new byte[read];
        }
        ((Buffer) packet).limit(read);
        packet.get(jpeg, 0, read);

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With inMutable and inBitmap, BitmapFactory decodes into the previous bitmap's memory
        // instead of allocating a new one.
        options.inMutable = true;
        options.inBitmap = picture;
        Bitmap decoded;
        try {
            decoded = BitmapFactory.decodeByteArray(jpeg, 0, read, options);
        } catch (IllegalArgumentException e) {
            // the picture no longer fits the reused bitmap
            options.inBitmap = null;
            decoded = BitmapFactory.decodeByteArray(jpeg, 0, read, options);
        }
        // A null result means the bytes did not decode, and picture keeps its last bitmap.
        if (decoded == null) {
            return false;
        }
        picture = decoded;

        final int bytes = decoded.getByteCount();
        // Replaced by a larger direct buffer in native byte order only when too small. At 4 bytes
        // per pixel, for example, 640×480 needs 1228800 bytes.
        if (frame.buffer == null || frame.buffer.capacity() < bytes) {
            frame.buffer = ByteBuffer.allocateDirect(bytes).order(ByteOrder.nativeOrder());
        }
        ((Buffer) frame.buffer).clear();
        decoded.copyPixelsToBuffer(frame.buffer);
        ((Buffer) frame.buffer).flip();
        frame.width = decoded.getWidth();
        frame.height = decoded.getHeight();
        // No bitmap accompanies the frame; its pixels are in buffer only.
        frame.bitmap = null;
        // The frame's timestamp is the presentation time of the packet just read.
        frame.timestamp = reader.getPtsMs();
        return true;
    }

    /**
     * Waits for an element of the queue while reading goes on undisturbed; null once paused or
     * stopped.
     */
    public <T> T take(ArrayBlockingQueue<T> queue) throws InterruptedException {
        // Rechecks running and paused every 50 ms, so a pause or stop ends the wait without an
        // interrupt.
        while (running && !paused) {
            final T item = queue.poll(50, TimeUnit.MILLISECONDS);
            if (item != null) {
                return item;
            }
        }
        return null;
    }

    /**
     * Puts into the queue while reading goes on undisturbed; false once paused or stopped.
     */
    public <T> boolean give(ArrayBlockingQueue<T> queue, T item) throws InterruptedException {
        while (running && !paused) {
            if (queue.offer(item, 50, TimeUnit.MILLISECONDS)) {
                return true;
            }
        }
        return false;
    }

    public void readVideo() throws InterruptedException {
        final SurfaceRenderThread render = playback.renderThread;
        // Waits for the render thread to free a frame; null means paused or stopped, and nothing
        // is read from this packet.
        final Frame frame = take(render.freeQueue);
        if (frame == null) {
            return;
        }
        // A frame that failed to decode or could not be queued goes back to the render thread's
        // free pool.
        if (decodePicture(frame) && give(render.frameQueue, frame)) {
            // Recorded only for frames that reached the render queue.
            lastVideoTime = frame.timestamp;
        } else {
            render.recycleFrame(frame);
        }
    }

    public void readAudio() throws InterruptedException {
        final AudioDecodeThread audio = audioDecodeThread;
        if (audio == null) {
            return;
        }
        ByteBuffer buffer = take(audio.freeBuffers);
        if (buffer == null) {
            return;
        }
        final int size = reader.packetSize();
        // Replaced by a larger direct buffer in native byte order when the packet does not fit.
        if (buffer.capacity() < size) {
            buffer = ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
        }
        ((Buffer) buffer).clear();
        final int read = reader.readPacket(buffer);
        // A failed read still returns the buffer to the decoder's pool.
        if (read <= 0) {
            audio.recycleBuffer(buffer);
            return;
        }
        ((Buffer) buffer).position(0);
        ((Buffer) buffer).limit(read);
        // The first audio packet after a start or seek sets the output's base time, which its
        // played samples are counted from.
        if (audioBasePending && audio.output != null) {
            audio.output.baseTimeMs = reader.getPtsMs();
            audioBasePending = false;
        }
        // If the queue cannot take the buffer before a pause or stop, the buffer goes back to the
        // pool.
        if (!give(audio.inputBuffers, buffer)) {
            audio.recycleBuffer(buffer);
        }
    }

    /**
     * Hands the audio decoder an empty buffer, its end-of-input mark.
     */
    public void endAudio() throws InterruptedException {
        final AudioDecodeThread audio = audioDecodeThread;
        if (audio == null) {
            return;
        }
        final ByteBuffer buffer = take(audio.freeBuffers);
        // Cleared and then limited to 0, so the buffer carries no bytes.
        if (buffer != null) {
            ((Buffer) buffer).clear();
            ((Buffer) buffer).limit(0);
            if (!give(audio.inputBuffers, buffer)) {
                audio.recycleBuffer(buffer);
            }
        }
    }

    /**
     * True once the render thread has shown the last frame and the audio queues are empty.
     */
    public boolean played() {
        final SurfaceRenderThread render = playback.renderThread;
        // Frames still waiting in the render queue mean the video has not finished.
        if (!render.frameQueue.isEmpty()) {
            return false;
        }
        // While the render thread is in state 5, the last frame it showed must have reached the
        // last queued video time.
        if (render.state == 5 && render.lastPresentTime < lastVideoTime) {
            return false;
        }
        final AudioDecodeThread audio = audioDecodeThread;
        if (audio != null) {
            // The decoder and the output each count only while in state 5, so a paused or stopped
            // one does not hold up completion.
            if (audio.state == 5 && !audio.inputBuffers.isEmpty()) {
                return false;
            }
            final AudioOutput output = audio.output;
            if (output != null && output.state == 5 && !output.filledBuffers.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void run() {
        // State 5 is announced under the lock before the loop, so waiters see the thread running.
        synchronized (lock) {
            state = 5;
            lock.notifyAll();
        }
        try {
            while (running) {
                synchronized (lock) {
                    if (paused) {
                        state = 6;
                        lock.notifyAll();
                        // The timed waits let a stop be noticed even without a notify.
                        while (paused && running) {
                            lock.wait(100);
                        }
                        // Back to 5 after a resume; 7 when stopped during the pause, which ends
                        // the loop.
                        state = running ? 5 : 7;
                        lock.notifyAll();
                        if (!running) {
                            break;
                        }
                    }
                }

                if (endOfInput) {
                    // After the end of input, the thread polls played() every 20 ms until both
                    // consumers have drained.
                    if (played()) {
                        // parks until a seek or the end of the playback
                        paused = true;
                        // Reported once per end, because setting paused sends the next turn of the
                        // loop into the pause wait.
                        playback.onCompletion();
                    } else {
                        synchronized (lock) {
                            lock.wait(20);
                        }
                    }
                    continue;
                }

                // A negative result marks the end of the file, and the audio end mark is sent at
                // once.
                if (reader.readNext() < 0) {
                    endOfInput = true;
                    endAudio();
                    continue;
                }
                final int type = reader.streamType();
                // Packets of any other stream type are skipped.
                if (type == MEDIA_VIDEO) {
                    readVideo();
                } else if (type == MEDIA_AUDIO) {
                    readAudio();
                }
            }
        } catch (InterruptedException ignore) {
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            // Any exit, whether normal, interrupted or failed, leaves the thread stopped, unpaused
            // and in state 7, and wakes the waiters.
            synchronized (lock) {
                running = false;
                paused = false;
                state = 7;
                lock.notifyAll();
            }
        }
    }
}
