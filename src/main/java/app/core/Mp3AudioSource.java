/*
 * Plays an MP3 file through an AudioSink while handing its frames, with timestamps, to
 * NativeAvMuxer. The constructor opens the decoder and builds the sink and buffer pools. run works
 * on its own thread and holds lock at the top of each pass. While paused it waits on stateChanged;
 * otherwise it drops the lock to read one frame, queue it in pendingFrames and decode it into
 * pcmBuffer for the track through writeDecodedPcm. writeFrames gives queued frames to the muxer,
 * at most four frames ahead of the clock, and frameIndex advances only on a successful mux write,
 * so each pause drains the queue and seeks the decoder back to frameIndex.
 */
package app.core;

import android.os.Handler;
import android.os.Message;

import com.alvomex.av.Mpg123Decoder;
import com.alvomex.av.Mpg123Decoder.AudioConfig;
import com.alvomex.av.Mpg123Decoder.FrameInfo;
import com.alvomex.av.recorder.writer.NativeAvMuxer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayDeque;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public final class Mp3AudioSource extends AudioSource {

    public final Mpg123Decoder decoder;

    
    /**
     * Decoded PCM for the AudioTrack; it starts at bufferSize and is replaced by a larger buffer
     * when the decoder returns code 6.
     */
    public ByteBuffer pcmBuffer;

    /**
     * FIFO of frame buffers that run has read but the muxer has not yet taken; every pause drains
     * it back into freeBuffers.
     */
    public ArrayDeque pendingFrames;

    /**
     * Pool of reusable direct buffers for pendingFrames; obtainBuffer takes from it and adds a
     * buffer when it is empty.
     */
    public ArrayDeque freeBuffers;

    /**
     * Reused by every nextFrame call; holds the current frame's size, sample rate and samples per
     * frame.
     */
    public final FrameInfo frameInfo;

    
    /**
     * Decoder's maximum output size; it sizes the first pcmBuffer and the sink configuration.
     */
    public int bufferSize;

    
    public int bufferCount;

    public AudioSink audioOutput = null;

    /**
     * Clock time output began; 0 means not started, which keeps writeFrames and getLatencyMs idle.
     * It is set once by startPlayback and cleared on each resume.
     */
    public long startTimestamp;

    public long lastTimestamp;

    
    public int totalFrames;

    /**
     * From AudioSink.computeLatency; added to the clock to set lastTimestamp when output starts,
     * and recomputed on each resume.
     */
    public int latencyMs;

    /**
     * Set by end codes -12 or -10 and by a parser error; run then stops reading and stops once
     * pendingFrames is empty.
     */
    public boolean endOfStream;



    /**
     * On any failure the decoder and, if it was built, the sink are released before the exception
     * propagates.
     */
    public Mp3AudioSource(String path) {
        AudioConfig config = new AudioConfig();
        frameInfo = new FrameInfo();
        totalFrames = -1;
        decoder = new Mpg123Decoder(path);

        try {
            int status = decoder.readAudioConfig(config);
            totalFrames = decoder.getDurationFrames();
            if (status != 0) {
                throw new InvalidAudioTrackException("Invalid audio track format!");
            }
            sampleRate = config.sampleRate;
            channels = config.channels;
            bufferSize = decoder.getMaxBufferSize();

            decoder.fillFrameInfo(frameInfo);
            samplesPerFrame = frameInfo.spf;

            AudioCallback callback = new AudioCallback(15, this);
            audioOutput = new AudioSink(callback);

            AudioSink temp = audioOutput;
            // The sink is configured from the decoder's format and its track created before
            // latency is measured; prepareBuffers then reads the sink's bufferSize.
            temp.configure(sampleRate, channels, bufferSize);
            temp.createTrack();
            latencyMs = temp.computeLatency();

            prepareBuffers();
        } catch (Throwable e) {
            Mpg123Decoder temp = decoder;
            if (temp != null) {
                temp.release();
            }
            AudioSink output = audioOutput;
            if (output != null) {
                output.release();
            }
            throw e;
        }
    }



    @Override
    public final void release() {
        super.release();
        ReentrantLock listener = this.lock;
        listener.lock();
        try {
            decoder.release();
            audioOutput.release();
        } finally {
            listener.unlock();
        }
    }

    
	@Override
    public final long getLength() {
        return totalFrames;
    }

    
	@Override
    public final AudioFormatInfo getFormat() {
        AudioFormatInfo format = new AudioFormatInfo();
        format.sampleRate = sampleRate;
        format.samplesPerFrame = samplesPerFrame;
        format.channels = channels;
        format.codec = 9;
        // Scales the frame's bitrate by 1024, so 128 becomes 131072.
        format.bitrate = 1024 * frameInfo.bitrate;
        return format;
    }

    /**
     * Pool size is twice the sink buffer's frame count divided by samplesPerFrame; a 16384-byte
     * buffer with frameSize 4 gives 4096 × 2 / 1152 = 7 buffers of 2048 bytes.
     */
    public final void prepareBuffers() {
        AudioSink output = audioOutput;
        output.isReady();
        bufferCount = (output.bufferSize / output.frameSize * 2) / samplesPerFrame;
        freeBuffers = new ArrayDeque(bufferCount);
        pendingFrames = new ArrayDeque(bufferCount);

        for (int i = 0; i < bufferCount; i++) {
            ByteBuffer buffer = ByteBuffer.allocateDirect(2048);
            buffer.order(ByteOrder.nativeOrder());
            freeBuffers.add(buffer);
        }

        pcmBuffer = ByteBuffer.allocateDirect(bufferSize);
        pcmBuffer.order(ByteOrder.nativeOrder());
    }

    /**
     * Decodes into pcmBuffer and writes it to the track; the first call after a start or resume
     * also starts the track and sets the start time.
     */
    public final void writeDecodedPcm() {
        AudioSink audioSink = audioOutput;
        // While stalled nothing is decoded; the previous buffer's size is only added to
        // framesWritten below.
        if (!audioSink.checkStalled()) {
            int returnCode;
            ByteBuffer pcmBuffer = this.pcmBuffer;
            Mpg123Decoder decoder = this.decoder;
            pcmBuffer.clear();
            int attempts = 0;
            while (true) {
                returnCode = decoder.decodeFrame(this.pcmBuffer);
                boolean needsAdjust = returnCode == 6;
                if (needsAdjust) {
                    // Output buffer too small: grow it (up to 100 KiB) and retry, at most three times.
                    int requiredSize = decoder.getMaxBufferSize();
                    // Past 100 KiB the loop stops with code 6 still set, and the check below
                    // reports it as a decoder error.
                    if (requiredSize > 102400) {
                        break;
                    }
                    this.pcmBuffer = ByteBuffer.allocateDirect(requiredSize);
                    this.pcmBuffer.order(ByteOrder.nativeOrder());
                    decoder.rewind();
                    decoder.nextFrame(frameInfo);
                    // After the third regrowth the loop exits without decoding again, so code 6
                    // reaches the error check.
                    if (++attempts < 3) {
                        continue;
                    }
                }
                break;
            }
            // Code -12 returns before any start handling or write.
            if (returnCode == -12) {
                return;
            }
            if (returnCode != 0) {
                throw new RuntimeException(
                        MessageBuilder.wrap(returnCode, "Audio decoder error, code [", "]"));
            }
        }
        // Runs only once per start or resume. It sets lastTimestamp to the clock plus latencyMs,
        // then either records the start through startPlayback (when the limit is on and at most
        // 500) or tells the muxer to resume at that time scaled by 1000.
        if (pendingStart) {
            pendingStart = false;
            AudioSink output = audioOutput;
            output.isReady();
            if (output.isReady()) {
                output.audioTrack.play();
                NanoClock.now();
            }
            long timePoint = NanoClock.now() + latencyMs;
            lastTimestamp = timePoint;
            if (limitEnabled && limitMs <= 500) {
                startPlayback(timePoint);
            } else {
                NativeAvMuxer.pauseAudio(false, 1000 * timePoint);
            }
        }

        ByteBuffer pcmBuffer = this.pcmBuffer;
        // The limit is taken as the decoded byte count, and the position is reset to 0 so the
        // write sends the buffer from its start.
        int byteCount = pcmBuffer.limit();
        pcmBuffer.rewind();
        if (byteCount > 0) {
            if (audioSink.checkStalled()) {
                audioSink.framesWritten = byteCount + audioSink.framesWritten;
                return;
            }
            // Mode 0 is AudioTrack.WRITE_BLOCKING; a negative error code is clamped to 0, so an
            // error adds nothing to framesWritten, which here sums bytes.
            long playbackTarget = audioSink.audioTrack.write(pcmBuffer, byteCount, 0);
            playbackTarget = Math.max(0, playbackTarget);
            audioSink.framesWritten = (int) (playbackTarget + audioSink.framesWritten);
        }
    }

    /**
     * Takes a pooled buffer. If the current frame is larger than that buffer, a new buffer of
     * exactly frameInfo.size replaces it and the smaller one leaves the pool; for example, a
     * 2500-byte frame drops a 2048-byte buffer. bufferCount grows only when the pool was empty.
     */
    public final ByteBuffer obtainBuffer() {
        if (freeBuffers.size() == 0) {
            ByteBuffer buffer = ByteBuffer.allocateDirect(2048);
            buffer.order(ByteOrder.nativeOrder());
            freeBuffers.add(buffer);
            bufferCount++;
        }
        ByteBuffer buffer = ((ByteBuffer) freeBuffers.remove());
        if (frameInfo.size > buffer.capacity()) {
            buffer = ByteBuffer.allocateDirect(frameInfo.size);
            buffer.order(ByteOrder.nativeOrder());
        }
        buffer.clear();
        return buffer;
    }

    /**
     * Lead of the muxed audio over the clock since startTimestamp, in writeTimeUs units. Audio
     * time is (frameIndex − startFrame) × samplesPerFrame × 1e6 / sampleRate, and elapsed clock
     * time is divided by speedFactor. For example, 10 frames of 1152 at 44100 Hz give 261224,
     * minus 200000 elapsed leaves 61224.
     */
    public final int getLatencyMs() {
        long timestamp = startTimestamp;
        if (timestamp == 0) {
            return 0;
        }
        long writeTimeUs =
                (long) (frameIndex - startFrame) * samplesPerFrame * 1000000L / sampleRate;
        long nowDelta = (long) ((NanoClock.now() - timestamp) / speedFactor);
        return (int) (writeTimeUs - nowDelta);
    }

    /**
     * Stop time is the end of the last muxed frame in ns plus startTimestamp × 1000; for example,
     * 100 frames of 1152 at 44100 Hz add 2612244897. The same-unit convert changes nothing. The
     * track is then paused and flushed so its queued PCM is dropped.
     */
    public final void pausePlayback() {
        TimeUnit timeUnit = TimeUnit.NANOSECONDS;
        long time = timeUnit.convert(
                ((long) (frameIndex - startFrame) * samplesPerFrame * 1000000000L / sampleRate),
                timeUnit);
        time += startTimestamp * 1000L;
        NativeAvMuxer.pauseAudio(true, time);
        paused = true;
        notifyStateChanged();
        AudioSink audioSink = audioOutput;
        audioSink.pause();
        if (audioSink.isReady()) {
            try {
                audioSink.audioTrack.flush();
            } catch (IllegalStateException ex) {
                Logger.logException(ex);
            }
        }
    }

    /**
     * Only the first call after a reset takes effect; the muxer is resumed at that time only if
     * the track already plays (state 3 is AudioTrack.PLAYSTATE_PLAYING).
     */
    public final void startPlayback(long time) {
        if (startTimestamp == 0L) {
            startTimestamp = time;
            lastTimestamp = time;
            AudioSink temp = audioOutput;
            if (temp.isReady() && temp.audioTrack.getPlayState() == 3) {
                NativeAvMuxer.pauseAudio(false, startTimestamp * 1000L);
            }
        }
    }

    /**
     * Passes at most one queued frame per call, and only while the muxed lead is within four
     * frames; at 1152 samples and 44100 Hz the threshold is 104489.
     */
    public final void writeFrames(long time) {
        if (startTimestamp != 0L) {
            int frameCount = pendingFrames.size();
            int latency = getLatencyMs();

            long threshold = samplesPerFrame * 4000000L / sampleRate;
            if (frameCount > 0 && latency <= (int) threshold) {
                ByteBuffer buffer = ((ByteBuffer) pendingFrames.remove());
                int result = NativeAvMuxer.writeAudioFrame(buffer, buffer.limit(), samplesPerFrame, time);
                // The buffer returns to the pool whether or not the write worked; frameIndex
                // counts only accepted frames.
                freeBuffers.add(buffer);
                if (result < 0) {
                    RecordingManager.notifyError(result, "Error writing mp3 frame!");
                } else {
                    ++frameIndex;
                    buffer.limit();
                }
                getLatencyMs();
            }
        }
    }

    /**
     * Does nothing before the track is ready. It requests sampleRate / speedFactor as the track
     * rate, so 44100 with speedFactor 2.0 requests 22050.
     */
    public final void applyPlaybackRate() {
        float rate = speedFactor;
        if (!audioOutput.isReady()) {
            return;
        }
        AudioSink audioSink = audioOutput;
        float playbackRate = 1.0f / rate;
        audioSink.rateRatio = playbackRate;
        int rounded = Math.round((1.0f / rate) * audioSink.sampleRate);
        audioSink.playbackSampleRate = rounded;
        audioSink.audioTrack.setPlaybackRate(rounded);
        // The track may apply a rate other than the one requested, so rateRatio is recomputed from
        // the rate it reports.
        int currentRate = audioSink.audioTrack.getPlaybackRate();
        audioSink.playbackSampleRate = currentRate;
        float adjU = (currentRate / (float) audioSink.sampleRate);
        if (adjU != audioSink.rateRatio) {
            audioSink.rateRatio = adjU;
        }
    }

    
	@Override
    public final void run() {
        ProtoEnums.setThreadPriority(-16);
        ProtoEnums.prepareThread();
        boolean hasPlayed = false;

        ReentrantLock listener = lock;
        // startedLatch is counted down only after lock is held; the lock is released only around
        // decoding and inside await.
        listener.lock();
        startedLatch.countDown();
        AudioSink track;

        startTimestamp = 0L;
        lastTimestamp = 0L;
        endOfStream = false;
        pendingStart = true;
        running = true;
        // Starting paused sends the first pass straight to the wait; hasPlayed false makes that
        // first pause skip pausePlayback.
        paused = true;
        applyPlaybackRate();

        try {
            while (running) {
                if (endOfStream && pendingFrames.size() == 0) {
                    paused = true;
                    running = false;
                    limitEnabled = false;
                }

                boolean hasReachedEnd = frameIndex >= endFrame;
                if (hasReachedEnd) {
                    paused = true;
                    limitEnabled = false;
                }

                // Audio muxed since startFrame, in ms; for example, 441 frames of 1152 at 44100 Hz
                // is 11520 ms, and reaching limitMs pauses.
                long playbackDuration = (long) (frameIndex - startFrame) * samplesPerFrame * 1000000000L / sampleRate;
                long timestamp = TimeUnit.MILLISECONDS.convert(playbackDuration,
                        TimeUnit.NANOSECONDS);

                if (limitEnabled && limitMs <= timestamp) {
                    paused = true;
                }

                if (paused) {
                    if (hasPlayed) {
                        pausePlayback();
                        int currentFrame = frameIndex;
                        // Reaching endFrame clears the bound. With a dataCallback it also moves
                        // the time mapper to that point using the primary recorder's format; for
                        // example, frame 1000 with 1152 samples at 44100 Hz is 26122 ms.
                        if (currentFrame >= endFrame) {
                            endFrame = Integer.MAX_VALUE;
                            if (dataCallback != null) {
                                AudioSource source = RecordingManager.primaryRecorder;
                                RecordingManager.timeMapper.setPositionMs(
                                        (long) currentFrame * source.samplesPerFrame * 1000L / source.sampleRate);
                            }
                        }
                    } else {
                        hasPlayed = true;
                    }

                    if (!running) {
                        break;
                    }
                    // Unmuxed frames return to the pool, and the seek to frameIndex makes the
                    // decoder read them again after resume.
                    do {
                        ByteBuffer buffer = (ByteBuffer) pendingFrames.poll();
                        if (buffer == null) {
                            break;
                        }
                        freeBuffers.add(buffer);
                    } while (true);

                    decoder.seekToFrame(frameIndex);
                    try {
                        // await releases lock while it waits; the loop repeats because a wake-up
                        // may leave paused set, and an interrupt ends the thread.
                        while (paused && running) {
                            stateChanged.await();
                            if (paused) {
                                notifyStateChanged();
                            }
                        }
                    } catch (InterruptedException ex) {
                        running = false;
                    }
                    if (!running) {
                        break;
                    }
                    // Each resume uses a new track, recomputed latency and cleared timestamps, so
                    // startPlayback records a fresh start, timed from the frame the stretch starts
                    // at.
                    pendingStart = true;
                    track = audioOutput;
                    if (track != null) {
                        track.createTrack();
                    }

                    applyPlaybackRate();
                    latencyMs = audioOutput.computeLatency();
                    startTimestamp = 0L;
                    lastTimestamp = 0L;
                    startFrame = frameIndex;
                }

                // Waiters are woken and the lock is dropped so other threads can change state
                // while this pass decodes.
                stateChanged.signalAll();
                listener.unlock();

                try {
                    // Frames are read until the decoder position moves past currPos, so each pass
                    // queues at most one frame.
                    long currPos = decoder.getFramePosition();
                    ByteBuffer buffer;

                    if (!endOfStream) {
                        do {
                            int resultCode = decoder.nextFrame(frameInfo);

                            // Codes -12 and -10 end the stream; 0 and -11 are accepted, and any
                            // other code throws.
                            if (resultCode == -12 || resultCode == -10) {
                                endOfStream = true;
                                break;
                            }

                            boolean supportedFormat = resultCode == 0 || resultCode == -11;

                            if (!supportedFormat) {
                                endOfStream = true;
                                StringBuilder sb = new StringBuilder();
                                sb.append("Audio parser error [").append(resultCode).append("]");
                                throw new RuntimeException(sb.toString());
                            }

                            // Code -11 may change the format only before output starts, when the
                            // new rate, frame size and buffer size are adopted; after that it is
                            // treated as malformed.
                            if (resultCode == -11) {
                                if (pendingStart) {
                                    sampleRate = frameInfo.sampleRate;
                                    samplesPerFrame = frameInfo.spf;
                                    bufferSize = decoder.getMaxBufferSize();
                                } else {
                                    throw new MalformedTrackException("Malformed mp3 audio track");
                                }
                            }

                            boolean pendingStart = this.pendingStart;
                            // Once output has started, every frame must keep the sample rate and
                            // samples per frame that playback began with.
                            if (!pendingStart) {
                                FrameInfo frameInfo = this.frameInfo;
                                boolean hasSampleRate = frameInfo.sampleRate == sampleRate;
                                boolean hasFrameSize = frameInfo.spf == samplesPerFrame;

                                if (!hasSampleRate || !hasFrameSize) {
                                    String sb = "Format changed: sampleRate: " +
                                            sampleRate +
                                            " -> " +
                                            frameInfo.sampleRate +
                                            " spf: " +
                                            samplesPerFrame +
                                            " -> " +
                                            frameInfo.spf;

                                    throw new MalformedTrackException("Malformed mp3 audio track. " + sb);
                                }
                            }

                            if (this.decoder.getFramePosition() > currPos) {
                                buffer = obtainBuffer();

                                resultCode = this.decoder.readPcmFrame(buffer);
                                // A frame that reads successfully is queued for the muxer, and
                                // writeDecodedPcm then decodes and plays it; otherwise its buffer
                                // returns to the pool.
                                if (resultCode == 0) {
                                    pendingFrames.add(buffer);
                                    writeDecodedPcm();
                                } else {
                                    freeBuffers.add(buffer);
                                }
                            }
                        } while (this.decoder.getFramePosition() <= currPos);
                    }

                    // With reading over and frames still queued, the thread sleeps without the
                    // lock for the lead divided by 1000 when that exceeds 5 ms (a lead of 80000
                    // sleeps 80 ms), so writeFrames drains as the clock catches up. An interrupt
                    // leaves the loop.
                    if (endOfStream && pendingFrames.size() > 0) {
                        int durationMs = getLatencyMs() / 1000;

                        if (durationMs > 5) {
                            try {
                                Thread.sleep(durationMs);
                            } catch (InterruptedException ex) {
                                break;
                            }
                        }
                    }

                    // lastTimestamp is set when output starts, so the muxer receives that time
                    // scaled by 1000.
                    long timePoint = 1000L * lastTimestamp;
                    writeFrames(timePoint);
                } finally {
                    // Relocking keeps lock held at the loop test and when the outer finally
                    // unlocks, including after a break.
                    listener.lock();
                }
            }
        } catch (Throwable throwable) {
            // Any failure clears the limit, reports the stop to the muxer and sends error -1, with
            // its own message for MalformedTrackException.
            limitEnabled = false;
            pausePlayback();
            if (throwable instanceof MalformedTrackException) {
                Logger.logException(throwable);
                RecordingManager.notifyError(-1, "Audio recorder error: malformed mp3 track");
            } else {
                Logger.logException(throwable);
                RecordingManager.notifyError(-1, "Audio recorder error");
            }
        } finally {
            // Always leaves the source stopped, frees the sink and decoder, and wakes waiters
            // before unlocking.
            running = false;
            paused = true;
            track = audioOutput;
            if (track != null) {
                track.pause();
                track = audioOutput;
                track.release();
            }
            decoder.release();
            stateChanged.signalAll();
            listener.unlock();
        }

        notifyStateChanged();
        // A parser error also sets endOfStream, so that path posts message 2 too; a missing
        // handler is only logged.
        if (endOfStream) {
            Handler messageSender = RecordingManager.messageHandler;
            if (messageSender == null) {
                Logger.logException(new RuntimeException("message handler not set"));
            } else {
                Message message = messageSender.obtainMessage(2, 0, 0, null);
                message.setData(null);
                messageSender.sendMessage(message);
            }
        }
    }

}
