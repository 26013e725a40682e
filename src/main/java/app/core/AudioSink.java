/*
 * Drives one streaming 16-bit PCM AudioTrack and tracks its playback position. configure picks the
 * sample rate, the channel count and a buffer size of at least 350 ms of audio, and it must run
 * before createTrack, which builds the track from those fields and measures its extra output
 * latency. pause stops the track and saves the playhead so that checkStalled can extrapolate the
 * position while paused. checkStalled is called again and again: it reports the first nonzero
 * position to the callback's host and compares frames played against elapsed clock time to flag
 * playback that falls behind.
 */
package app.core;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTimestamp;
import android.media.AudioTrack;

import com.alvomex.GarudaApplication;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

public final class AudioSink {
    /**
     * Bytes per frame: channelCount times 2, for 16-bit samples.
     */
    public int frameSize;
    public int sampleRate;
    public int playbackSampleRate;
    public int channelCount;
    public int encoding;
    public int minBufferSize;
    public int bufferSize;
    public int latencyUs;
    /**
     * Divided by frameSize in pause to get the frame count at pause; while it is zero,
     * checkStalled refreshes lastUpdateNanos on every call.
     */
    public int framesWritten = 0;
    /**
     * A byte offset, converted to whole frames and added to the playhead in checkStalled.
     */
    public int offsetBytes = 0;
    public float volume;
    /** Playback rate over the track's sample rate (1 / speed factor). */
    public float rateRatio = 1.0F;
    public long startNanos;
    /**
     * The position at which nonzero playback was first seen; a nonzero value allows the stall
     * reference to be captured.
     */
    public int firstFrame;
    public long lastUpdateNanos;
    public int lastFrameCount;
    /**
     * The position captured as the stall reference once startup latency has passed; zero means it
     * has not been captured yet.
     */
    public int stallFrames;
    public long stallStartNanos;
    /**
     * Frames played since the reference, in microseconds, minus the clock time elapsed since the
     * reference; a value below -50000 means stalled.
     */
    public int positionDrift;
    public int playheadAtPause;
    public int framesAtPause;
    public final AudioCallback callback;
    /**
     * volatile, so a value written on one thread is seen by reads on other threads.
     */
    public volatile boolean paused = false;
    public long stopNanos;
    public AudioTrack audioTrack;
    /**
     * Looked up by reflection. It is null when AudioTrack has no getLatency or after a call has
     * failed, and latency then defaults to 20000 microseconds.
     */
    public Method getLatencyMethod;
    public final AudioTimestamp timestamp;

    public AudioSink(AudioCallback callback) {
        this.startNanos = 0L;
        this.stallStartNanos = 0L;
        this.stopNanos = 0L;
        this.playheadAtPause = 0;
        this.stallFrames = 0;
        this.getLatencyMethod = null;
        this.reset();
        this.volume = 1.0F;
        this.callback = callback;
        AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_MUSIC);
        Context ctx = GarudaApplication.getAppContext();
        AudioManager am = (AudioManager)ctx.getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            try {
                am.getProperty("android.media.property.OUTPUT_FRAMES_PER_BUFFER");
                am.getProperty("android.hardware.audio.low_latency");
                am.getProperty("android.media.property.OUTPUT_SAMPLE_RATE");
                ctx.getPackageManager().hasSystemFeature("android.hardware.audio.pro");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.timestamp = new AudioTimestamp();
        try {
            this.getLatencyMethod = AudioTrack.class.getMethod("getLatency");
        } catch (NoSuchMethodException e) {
            this.getLatencyMethod = null;
        }
    }

    public void reset() {
        this.framesWritten = 0;
        this.offsetBytes = 0;
        this.startNanos = 0;
        this.lastUpdateNanos = 0;
        this.lastFrameCount = 0;
        this.firstFrame = 0;
        this.positionDrift = 0;
        this.playheadAtPause = 0;
        this.stopNanos = 0;
        this.stallFrames = 0;
        this.stallStartNanos = 0;
        this.paused = false;
    }

    /**
     * Returns the track's extra output latency in microseconds: the reported latency in ms times
     * 1000, minus the time the buffer holds, floored at 0. A result over 500000, a missing method
     * or a failed call gives 20000, and a failure also turns off further reflective calls.
     */
    public int computeLatency() {
        int bufferFrames = this.bufferSize / this.frameSize;
        // Example: 61740 bytes at 4 bytes per frame is 15435 frames, which at 44100 Hz is
        // 350000000 ns, so bufferUs is 350000.
        int bufferUs = (int) TimeUnit.MICROSECONDS.convert(bufferFrames * 1000000000L / this.sampleRate, TimeUnit.NANOSECONDS);

        Method m = this.getLatencyMethod;
        int latency = 20000;
        if (m == null) {
            return 20000;
        }

        int ms;
        try {
            // Example: a reported 400 ms gives 400000 - 350000 = 50000 microseconds. If invoke
            // throws, latency still holds 20000.
            latency = ((Integer)m.invoke(this.audioTrack)).intValue() * 1000 - bufferUs;
            ms = Math.max(latency, 0);
        } catch (Exception e) {
            this.getLatencyMethod = null;
            return latency;
        }

        if ((long)ms > 500000L) {
            return 20000;
        }
        return ms;
    }

    /**
     * Records the format fields and derives bufferSize. It returns at once, leaving everything
     * unchanged, when the current initialized track already has 16-bit encoding and the same
     * channel count and rate; a track that does not match is released here.
     */
    public void configure(int sampleRate, int channelCount, int bufferSize) {
        int sampleRateHz = sampleRate;
        int bytesPerSample = channelCount * 2;
        int bitDepth = 2; // assume 16-bit

        AudioTrack track = this.audioTrack;
        if (track != null && track.getState() == 1) {
            if (this.audioTrack.getAudioFormat() == bitDepth
                    && this.audioTrack.getChannelCount() == channelCount
                    && this.audioTrack.getSampleRate() == sampleRateHz) {
                return;
            }
            this.audioTrack.release();
        }

        this.frameSize = bytesPerSample;
        this.sampleRate = sampleRateHz;
        this.playbackSampleRate = sampleRateHz;
        this.channelCount = channelCount;
        this.encoding = bitDepth;

        int channelMask;
        switch (channelCount) {
            case 1:
                channelMask = AudioFormat.CHANNEL_OUT_MONO;
                break;
            case 2:
                channelMask = AudioFormat.CHANNEL_OUT_STEREO;
                break;
            case 4:
                channelMask = AudioFormat.CHANNEL_OUT_QUAD;
                break;
            case 6:
                channelMask = AudioFormat.CHANNEL_OUT_5POINT1;
                break;
            default:
                // Any channel count other than 1, 2, 4 or 6 gets mask 0.
                channelMask = 0;
        }

        int minBuf = AudioTrack.getMinBufferSize(sampleRateHz, channelMask, bitDepth);
        this.minBufferSize = minBuf;
        // Throws when the platform reports an error or a zero size; the format fields above have
        // already been updated by then.
        if (minBuf <= 0) {
            throw new RuntimeException("Initialization failed: " + minBuf);
        }

        // About 350 ms of audio in bytes: for example, 44100 Hz stereo gives 15435 frames times 4,
        // or 61740.
        int targetBuffer = (int)((long)sampleRateHz * 350000L / 1000000L) * bytesPerSample;
        // At least three platform minimums, or the requested size if that is larger. For example,
        // minBuf 8000 with no request gives 24000, so bufferSize becomes 61740.
        int effectiveMin = Math.max(minBuf * 3, bufferSize > 0 ? bufferSize : minBuf);
        this.bufferSize = Math.max(effectiveMin, targetBuffer);
    }

    /**
     * Builds a new streaming track from the fields set by configure, so configure must have run
     * first. Position tracking is reset and any old track is released before building. If the
     * parameters are rejected, the error is logged and audioTrack stays null; a track that fails
     * to initialize is released, and latency is measured only for a ready track.
     */
    public void createTrack() {
        int channelMask;
        switch (this.channelCount) {
            case 1:
                channelMask = AudioFormat.CHANNEL_OUT_MONO;
                break;
            case 2:
                channelMask = AudioFormat.CHANNEL_OUT_STEREO;
                break;
            case 4:
                channelMask = AudioFormat.CHANNEL_OUT_QUAD;
                break;
            case 6:
                channelMask = AudioFormat.CHANNEL_OUT_5POINT1;
                break;
            default:
                channelMask = 0;
        }

        this.reset();
        this.release();

        try {
            this.audioTrack = new AudioTrack(
                    AudioManager.STREAM_MUSIC,
                    this.sampleRate,
                    channelMask,
                    this.encoding,
                    this.bufferSize,
                    AudioTrack.MODE_STREAM);
        } catch (IllegalArgumentException e) {
            String msg = "Failed to create AudioTrack w/parameters: rate: " + this.sampleRate
                    + ", channelConfig: " + channelMask
                    + ", encoding: " + this.encoding
                    + ", bufferSize: " + this.bufferSize;
            Logger.logException(new RuntimeException(msg, e));
            return;
        }

        if (!this.isReady()) {
            this.release();
            return;
        }
        // Computed after the track exists, because getLatency is invoked on it.
        this.latencyUs = this.computeLatency();
    }

    public boolean isReady() {
        return this.audioTrack != null && this.audioTrack.getState() == AudioTrack.STATE_INITIALIZED;
    }

    /**
     * Releases the track and nulls the field; if release throws, the error is logged and the field
     * keeps the old track.
     */
    public void release() {
        try {
            if (this.audioTrack != null) {
                this.audioTrack.release();
                this.audioTrack = null;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Acts only on a ready, unpaused sink: it saves the playhead, the clock and framesWritten /
     * frameSize, then stops the track. paused becomes true even when stop throws
     * IllegalStateException, so later calls do nothing until reset.
     */
    public void pause() {
        if (!this.paused && this.isReady()) {
            try {
                int playhead = 0;
                int frames = this.framesWritten / this.frameSize;
                if (this.isReady()) {
                    playhead = this.audioTrack.getPlaybackHeadPosition();
                    this.audioTrack.getPlayState();
                }

                this.playheadAtPause = playhead;
                this.stopNanos = NanoClock.now();
                this.framesAtPause = frames;
                this.audioTrack.stop();
            } catch (IllegalStateException e) {
                Logger.logException(e);
            }

            this.paused = true;
        }
    }

    /**
     * Updates the playback position tracking and returns true when playback lags
     * more than 50 ms behind the clock.
     */
    public boolean checkStalled() {
        long now = NanoClock.now();
        if (this.framesWritten == 0) {
            this.lastUpdateNanos = now;
        }

        int playhead;
        // While paused, the position is extrapolated from the time since the pause at
        // playbackSampleRate and capped at framesAtPause. For example, 500000 elapsed at 44100 Hz
        // adds 22050 frames; with playhead 1000 and framesAtPause 5000, the result is 5000.
        if (paused) {
            long pausedTime = NanoClock.now() - this.stopNanos;
            long val = (long)((double)pausedTime * this.playbackSampleRate / 1000000.0);
            playhead = Math.min(this.framesAtPause, this.playheadAtPause + (int)val);
        } else if (isReady()) {
            playhead = audioTrack.getPlaybackHeadPosition();
            audioTrack.getPlayState();
        } else {
            playhead = 0;
        }

        int totalFrames = (int)((long)playhead + this.offsetBytes / this.frameSize);
        // Tracking updates only when the position has changed or when at least 10000 clock units
        // have passed since the last update.
        if (totalFrames != this.lastFrameCount || now - this.lastUpdateNanos >= 10000L) {
            AudioTimestamp ts = this.timestamp;
            AudioTrack track = this.audioTrack;
            if (track != null && track.getState() == 1) {
                this.audioTrack.getTimestamp(ts);
            } else {
                ts.framePosition = 0L;
                ts.nanoTime = 0L;
            }

            // The first nonzero position marks playback start and notifies the source. The
            // callback's host must be an Mp3AudioSource or the cast throws.
            if (totalFrames != 0 && this.lastFrameCount == 0) {
                this.startNanos = now;
                this.firstFrame = totalFrames;
                AudioCallback cb = this.callback;
                if (cb != null) {
                    Mp3AudioSource src = (Mp3AudioSource) cb.host;
                    src.startPlayback(now);
                }
            }

            // The stall reference is taken once, on the first update after latencyUs has elapsed
            // since playback started.
            if (this.firstFrame != 0 && this.stallFrames == 0 && now - this.startNanos > (long)this.latencyUs) {
                this.stallStartNanos = now;
                this.stallFrames = totalFrames;
            }

            int referenceFrames = this.stallFrames;
            // Example: 22050 frames past the reference at 44100 Hz give a stallUs of 500000; with
            // a dt of 560000, positionDrift is -60000, which is below -50000, so the call returns
            // true.
            int stallUs = (int)((totalFrames - referenceFrames) * 1000000L / this.playbackSampleRate);
            long dt = now - this.stallStartNanos;
            // Until a reference exists, positionDrift keeps its last value, which is 0 after
            // reset.
            if (referenceFrames != 0) {
                this.positionDrift = (int)(stallUs - dt);
            }
            this.lastUpdateNanos = now;
            this.lastFrameCount = totalFrames;
        }

        boolean stalled = this.positionDrift < -50000;
        return stalled;
    }
}
