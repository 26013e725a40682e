/*
 * Runs a capture loop on its own thread. While paused it holds the lock and waits on stateChanged.
 * Once resumed it starts AudioRecord, drops the lock for each blocking read, applies the volume,
 * trims to endFrame and passes the samples to NativeAvMuxer, timed from the start of the stretch.
 * Each pause stops the recorder and tells the muxer when the pause began. frameIndex advances only
 * after a successful write, and any error ends the loop and goes to errorCallback.
 */
package app.core;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Process;

import com.alvomex.av.recorder.writer.NativeAvMuxer;

import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Records the microphone through AudioRecord (16-bit PCM) and hands each buffer to the muxer.
 * RecordingManager.initRecorder builds it; samplesPerFrame is 1, so positions count samples.
 */
public final class MicAudioSource extends AudioSource {
    /** Sample rates tried in order until AudioRecord accepts one. */
    public static final int[] SAMPLE_RATES = {44100, 22050, 16000, 11025, 8000};

    public AudioRecord audioRecord;
    public int audioSource;
    public int channelCount;
    public int bufferSize;
    /**
     * Frames per read, as computed by prepareBufferSize.
     */
    public int bufferFrames;
    public int readFrames;
    public long bufferDurationUs;
    /**
     * Start of the current stretch in microseconds. It stays 0 until the stretch's first buffer
     * arrives, and the loop uses that 0 to know the stretch is not yet timed.
     */
    public long timestampUs;
    public ByteBuffer buffer;

    /**
     * Sizes the buffers for sampleRate: one read takes the minimum AudioRecord buffer's worth of
     * frames (at least 1024), and bufferSize holds two such reads.
     */
    public void prepareBufferSize() {
        final int minSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        // getMinBufferSize reports failure as 0 or a negative code, so no size is derived from
        // such a value.
        if (minSize <= 0) {
            throw new IllegalArgumentException("Unsupported sample rate: " + sampleRate);
        }
        // minSize is in bytes and a mono 16-bit frame is 2 bytes, so minSize / 2 is a frame count.
        // Example: minSize 3528 gives 1764 frames and bufferSize 7056; minSize 1000 gives 1024
        // frames and 2 * max(1000, 2048) = 4096.
        bufferFrames = Math.max(1024, minSize / 2);
        bufferSize = 2 * Math.max(minSize, bufferFrames * 2);
    }

    /** Throws when the AudioRecord did not initialize. */
    public void checkState() {
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            throw new IllegalStateException("AudioRecord not initialized, sample rate: " + sampleRate);
        }
    }

    @Override
    public long getLength() {
        // A live microphone has no fixed length, so -1 is returned.
        return -1L;
    }

    @Override
    public AudioFormatInfo getFormat() {
        final AudioFormatInfo format = new AudioFormatInfo();
        format.sampleRate = sampleRate;
        format.samplesPerFrame = samplesPerFrame;
        format.channels = channelCount;
        format.codec = AudioFormat.ENCODING_PCM_16BIT;
        // Uncompressed bit rate; for example 44100 Hz, 1 channel and 16 bits give 705600.
        format.bitrate = sampleRate * channelCount * 16;
        return format;
    }

    @Override
    public void release() {
        super.release();
        // audioRecord is released under the lock, which the loop holds at all times except around
        // each read.
        lock.lock();
        try {
            if (audioRecord != null) {
                audioRecord.release();
            }
        } finally {
            lock.unlock();
        }
    }

    /** Mutes or scales the 16-bit samples of the buffer's first byteCount bytes. */
    private void applyVolume(int byteCount) {
        // Unmuted at volume 100, the samples are left as they are.
        if (!muted && volume == 100) {
            return;
        }
        final ShortBuffer samples = buffer.asShortBuffer();
        final int count = byteCount / 2;
        for (int i = 0; i < count; i++) {
            // Scaling uses integer percent: volume 50 turns 1000 into 500. The product is computed
            // as int and then narrowed to short.
            samples.put(i, muted ? 0 : (short) (samples.get(i) * volume / 100));
        }
    }

    /** The clock time of frame, given the time of the stretch's first frame. */
    private long frameTimeNs(long stretchStartNs, int stretchStartFrame, int frame) {
        // Example: at 44100 Hz with samplesPerFrame 1, a frame 22050 after the stretch start gives
        // stretchStartNs + 500000000.
        return stretchStartNs + (long) (frame - stretchStartFrame) * samplesPerFrame * 1000000000L / sampleRate;
    }

    @Override
    public void run() {
        // Set here because setThreadPriority applies to the calling thread, which is the recording
        // thread.
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
        final ReentrantLock lock = this.lock;
        lock.lock();
        // The lock is taken before the latch counts down. So once start() returns, a caller's
        // setPaused or requestStop waits until the loop reaches await.
        startedLatch.countDown();
        running = true;
        // Every run begins paused, so setPaused(false) starts the first stretch.
        paused = true;
        boolean recording = false;
        long stretchStartNs = 0L;
        int stretchStartFrame = 0;
        try {
            while (running) {
                // The stop timer's frame and the length limit pause the source by itself.
                if (frameIndex >= endFrame) {
                    paused = true;
                }
                // Example: at 44100 Hz, 441000 frames since startFrame make 10000 ms, so a limitMs
                // of 10000 pauses here.
                if (limitEnabled && (long) (frameIndex - startFrame) * samplesPerFrame * 1000L / sampleRate >= limitMs) {
                    paused = true;
                }

                if (paused) {
                    // Only on the first paused pass after recording: capture stops and the muxer
                    // is told the audio time at which the stretch ended.
                    if (recording) {
                        recording = false;
                        audioRecord.stop();
                        NativeAvMuxer.pauseAudio(true, frameTimeNs(stretchStartNs, stretchStartFrame, frameIndex));
                        notifyStateChanged();
                        final int currentFrame = frameIndex;
                        // Reaching the stop frame resets it to MAX_VALUE, so a later resume is not
                        // paused again straight away. When a dataCallback exists, the time mapper
                        // is also moved to that frame's time.
                        if (currentFrame >= endFrame) {
                            endFrame = Integer.MAX_VALUE;
                            if (dataCallback != null) {
                                RecordingManager.timeMapper.setPositionMs(
                                        (long) currentFrame * samplesPerFrame * 1000L / sampleRate);
                            }
                        }
                    }
                    // await gives up the lock while waiting. The loop guards against spurious
                    // wakeups and ends on a resume or a stop.
                    while (paused && running) {
                        stateChanged.await();
                    }
                    if (!running) {
                        break;
                    }
                    audioRecord.startRecording();
                    recording = true;
                    // The stretch's start time is taken from its first buffer.
                    timestampUs = 0L;
                    stretchStartFrame = frameIndex;
                }

                // Wakes any thread waiting on stateChanged before the lock is dropped for the
                // read.
                stateChanged.signalAll();
                // The blocking read runs without the lock, so setPaused and requestStop are not
                // held up; their changes take effect on the next pass.
                lock.unlock();
                int frames = 0;
                int result = 0;
                try {
                    buffer.clear();
                    // Reads at most readFrames frames of 16-bit samples for every channel, capped
                    // at the buffer's capacity.
                    int byteCount = audioRecord.read(buffer, Math.min(buffer.capacity(), readFrames * channelCount * 2));
                    // A negative result is an AudioRecord error code; throwing here ends the loop
                    // through the catch below.
                    if (byteCount < 0) {
                        throw new IllegalStateException("AudioRecord read error: " + byteCount);
                    }
                    frames = byteCount / (channelCount * 2);
                    // Samples past the stop timer's frame are not recorded.
                    if (frames > endFrame - frameIndex) {
                        // Example: endFrame 1000, frameIndex 900 and 256 frames read are cut to
                        // 100. The max(0, ...) covers a frameIndex already past endFrame.
                        frames = Math.max(0, endFrame - frameIndex);
                    }
                    byteCount = frames * channelCount * 2;
                    if (byteCount > 0) {
                        if (timestampUs == 0L) {
                            // The first buffer was captured over its own duration before now.
                            stretchStartNs = NanoClock.getNanoTime() - (long) frames * 1000000000L / sampleRate;
                            timestampUs = stretchStartNs / 1000L;
                            // Tells the muxer that audio resumes at the stretch's start time.
                            NativeAvMuxer.pauseAudio(false, stretchStartNs);
                        }
                        // The limit bounds the data handed to the muxer.
                        buffer.limit(byteCount);
                        applyVolume(byteCount);
                        result = NativeAvMuxer.writeAudioFrame(buffer, byteCount, frames,
                                frameTimeNs(stretchStartNs, stretchStartFrame, frameIndex));
                        // A failed write is reported but not thrown, and frameIndex is not
                        // advanced for it.
                        if (result < 0) {
                            RecordingManager.notifyError(result, "Error writing audio frame!");
                        }
                    }
                } finally {
                    // The lock is taken again in finally, so the rest of the loop and the outer
                    // finally always run with it held, even after a failed read.
                    lock.lock();
                }
                if (result >= 0) {
                    frameIndex += frames;
                }
            }
        } catch (Throwable throwable) {
            // Any failure, including the IllegalStateExceptions thrown above, is logged and
            // reported as one generic audio error.
            Logger.logException(throwable);
            if (errorCallback != null) {
                errorCallback.invoke("Audio recorder error");
            }
        } finally {
            running = false;
            paused = true;
            // Only a source that is recording is stopped; a failed stop is logged so that the lock
            // is still released.
            if (recording) {
                try {
                    audioRecord.stop();
                } catch (IllegalStateException ex) {
                    Logger.logException(ex);
                }
            }
            stateChanged.signalAll();
            lock.unlock();
        }
        // Runs after the lock has been released, once the loop has ended.
        notifyStateChanged();
    }
}
