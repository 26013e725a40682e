/*
 * Runs a decode loop on its own thread: input buffers taken from inputBuffers are fed to
 * Mpg123Decoder, and once onAudioInfo has built an AudioTrack on output, PCM is decoded into
 * output's empty buffers and queued on its filledBuffers. Pausing and stopping go through lock,
 * and each state change is announced with notifyAll. output must be assigned before the format
 * arrives, because run reads its queues as soon as hasAudioInfo is set.
 */
package app.core;

import android.media.AudioTrack;

import com.alvomex.av.Mpg123Decoder;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class AudioDecodeThread extends Thread implements Mpg123Decoder.Mpg123DecoderCallback {
	public final String logTag = AudioDecodeThread.class.getSimpleName();
	/**
	 * Guards state and pauseRequested changes; each change is followed by notifyAll so that
	 * waiters recheck state.
	 */
	public final Object lock = new Object();
	public volatile boolean running;
	public volatile boolean pauseRequested;
	public volatile boolean hasAudioInfo = false;

	public final Mpg123Decoder decoder;
	/**
	 * filled buffers waiting to be decoded
	 */
	public final ArrayBlockingQueue<ByteBuffer> inputBuffers = new ArrayBlockingQueue<>(12);
	public AudioOutput output;
	/**
	 * Holds cleared input buffers for reuse; add throws IllegalStateException once 12 are queued,
	 * and the constructor puts in eight.
	 */
	public final ArrayBlockingQueue<ByteBuffer> freeBuffers = new ArrayBlockingQueue<>(12);

	public volatile int state = 1; // 1=idle, 5=running, 6=paused, 7=stopped

	public AudioDecodeThread() {
		freeBuffers.clear();
		final int PREALLOCATED_BUFFER_INCREMENT = 8;
		for (int i = 0; i < PREALLOCATED_BUFFER_INCREMENT; ++i) freeBuffers.add(ByteBuffer.allocateDirect(3072).order(ByteOrder.nativeOrder()));
		this.decoder = new Mpg123Decoder();
		super.setName(logTag);
		super.setPriority(Thread.NORM_PRIORITY+3);
	}

	/**
	 * Only sets the flag; run sees it at the top of its next pass, after any poll or decode
	 * already under way, and stays paused until pauseRequested is cleared or running goes false.
	 */
	public void requestPause() {
		synchronized (lock) {
			pauseRequested = true;
			lock.notifyAll();
		}
	}

	public void recycleBuffer(final ByteBuffer buffer) {
		// Zero-capacity buffers are dropped, and run also skips them when polled.
		if (buffer.capacity() == 0) return;
		((Buffer) buffer).clear();
		freeBuffers.add(buffer);
	}

	/**
	 * Example: 2 channels with encoding bit 0x40 set give format 2 and channel config 12, and the
	 * track buffer is four times AudioTrack's minimum size.
	 */
	@Override
	public void onAudioInfo(final int rate, final int channels, final int encoding, int bufferSize) {
		hasAudioInfo = true;
		AudioOutput output = this.output;
		if (output != null) {
			int audioFormat;
			if ((encoding & 0x40) > 0) {
				audioFormat = 2; // 16-bit PCM
			} else if ((encoding & 0xf) > 0) {
				audioFormat = 3; // 8-bit PCM
			} else {
				// An unmatched encoding builds no track, yet hasAudioInfo stays true.
				audioFormat = -1;
			}
			if (audioFormat >= 0) {
				if (channels != 1 && channels != 2) {
					throw new RuntimeException("Audio tracks with more than 2 audio channels are not supported");
				}
				int channelConfig;
				if (2 == channels) {
					channelConfig = 12; // stereo
				} else {
					channelConfig = 4; // mono
				}
				// AudioTrack returns -2 for bad parameters and -1 when the query fails; -1 and 0
				// are reported at the end.
				int minBufferSize = AudioTrack.getMinBufferSize(rate, channelConfig, audioFormat);
				if (minBufferSize == -2) { // bad value
					String message = MessageBuilder.format(new StringBuilder("Bad parameters: [").append(rate).append(", ").append(channelConfig)
							.append(", "), audioFormat, "]");
					Logger.report(new IllegalArgumentException(message));
					return;
				}
				if (minBufferSize != -1 && minBufferSize != 0) {
					int trackBufferSize = minBufferSize * 4;
					try {
						// music stream, streaming mode
						output.track = new AudioTrack(3, rate, channelConfig, audioFormat, trackBufferSize, 1);
						// This RuntimeException is not an IllegalArgumentException, so it leaves
						// the method instead of reaching the catch below.
						if (!output.isInitialized()) {
							throw new RuntimeException("Failed to initialize AudioTrack");
						}
					} catch (IllegalArgumentException e) {
						Logger.report(e);
						AudioTrack track = output.track;
						if (track != null) {
							track.release();
						}
						return;
					}
					if (bufferSize <= 0) {
						bufferSize = 16384;
					}
					ArrayBlockingQueue emptyBuffers = output.emptyBuffers;
					ByteBuffer[] buffers = output.buffers;
					Buffer first = buffers[0];
					// Output buffers are rebuilt only when the first is missing or too small, and
					// both queues are cleared first so no smaller buffer stays in use; buffers
					// needs at least 20 slots.
					if ((first == null ? 0 : first.capacity()) < bufferSize) {
						emptyBuffers.clear();
						output.filledBuffers.clear();
						for (int i = 0; i < 20; i++) {
							emptyBuffers.add(buffers[i] = ByteBuffer.allocateDirect(bufferSize).order(ByteOrder.nativeOrder()));
						}
					}
					output.sampleRate = rate;
					// Playing and setting state 5 under output.lock lets waiters on that lock see
					// the running state; readyLatch is counted down only on this path.
					synchronized (output.lock) {
						output.track.play();
						output.state = 5;
						output.lock.notifyAll();
					}
					output.readyLatch.countDown();
					return;
				}
				String message = MessageBuilder.withPrefix(minBufferSize, "Unable to query for output properties: bufSize = ");
				Logger.report(new RuntimeException(message));
			}
		}
	}
	@Override public void onBufferReceived(final ByteBuffer buffer, final int size) {}

	@Override
	public void run() {
		running = true;
		pauseRequested = false;
		synchronized (lock) {
			state = 5;
			lock.notifyAll();
		}

		try {
			while (running) { // pause/resume loop
				// Check pause
				synchronized (lock) {
					if (pauseRequested) {
						state = 6;
						lock.notifyAll();
						while (pauseRequested && running) {
							lock.wait(100);
						}
						if (!running) state = 7;
						else if (!pauseRequested) state = 5;
						lock.notifyAll();
						if (!running) break;
					}
				}
				// once the format is known, decode into the output's buffers
				if (hasAudioInfo) {
					// Waits at most 50 ms, so pause requests are still checked while no output
					// buffer is free.
					ByteBuffer buffer = (ByteBuffer) output.emptyBuffers.poll(50, TimeUnit.MILLISECONDS);
					if (buffer == null || buffer.capacity() == 0) continue;
					int result = decoder.decode(null, buffer, this);
					if (isInterrupted()) throw new InterruptedException();
					// put blocks while filledBuffers is full; a buffer the decoder left empty goes
					// back through output.recycleBuffer.
					if (buffer.limit() > 0) {
						int limit = buffer.limit();
						((Buffer) buffer).limit(limit);
						output.filledBuffers.put(buffer);
					} else {
						output.recycleBuffer(buffer);
					}
					// Results -11 and -10 fall through to feed more input, 0 keeps decoding
					// output, and any other value ends run.
					if (result != -11 && result != -10) {
						if (result != 0) return;
						continue;
					}
				}

				ByteBuffer buffer = inputBuffers.poll(50, TimeUnit.MILLISECONDS);
				if (buffer == null || buffer.capacity() == 0) {
					continue;
				}
				// The finally returns each polled input buffer to freeBuffers, including the end
				// marker and buffers whose decode ended run.
				try {
					int result;
					if (buffer.limit() == 0) {
						// an empty buffer marks the end of the input
						break;
					}
					result = decoder.decode(buffer, null, this);
					if (isInterrupted()) throw new InterruptedException();
					if (result != -11) {
						if (result != -10 && result != 0) return;
					} else {
						// On -11 the decoder's audio configuration is read into a fresh
						// AudioConfig; results other than -11, -10 and 0 end run.
						Mpg123Decoder.AudioConfig config = new Mpg123Decoder.AudioConfig();
						decoder.readAudioConfig(config);
						decoder.getMaxBufferSize();
					}
				} finally {
					recycleBuffer(buffer);
				}
			}
		} catch (Exception e) {
			// Any exception, including the InterruptedException raised after an interrupt, is
			// reported; the finally still sets state 7.
			Logger.report(e);
			return;
		} finally {
			// however it exits, restore state to stopped
			synchronized (lock) {
				running = false;
				pauseRequested = false;
				state = 7;
				lock.notifyAll();
			}
		}
	}
}
