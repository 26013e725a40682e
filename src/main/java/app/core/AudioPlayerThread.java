package app.core;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.alvomex.GarudaApplication;
import com.alvomex.R;
import com.alvomex.av.soundtouch.SoundTouchJNI;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Plays sound from a file (in a thread of its own).
 */
public final class AudioPlayerThread extends Thread {
	/**
	 * Size in bytes of the direct buffer; each readSamples2 call asks for at most this many.
	 */
	private static final int INITIAL_BUFFER_SIZE = 30 * 1024;

	/**
	 * run() turns START into PAUSING and parks, resumePlayback() sets RESUMING to start the track,
	 * and pausePlayback() sets START to park it again. No request leaves EXIT or ILLEGAL, and all
	 * changes happen under this object's monitor.
	 */
	private static final int STATE_ZERO = 0;
	private static final int STATE_START = 3;
	private static final int STATE_PAUSING = 4;
	private static final int STATE_RESUMING = 5;
	private static final int STATE_EXIT = 6;
	private static final int STATE_ILLEGAL = -0x1;

	public volatile boolean running;
	public volatile int state;

	public final int durationSamples;
	public AudioTrack audioTrack;
	public final SoundTouchJNI soundTouch;
	public final ByteBuffer buffer;
	public int startPosition;
	public int endPosition;
	public final Object lock = new Object();

	public final AudioSink sink = new AudioSink(null);

	public SoundtrackPlayer host;

	/**
	 * Constructor.
	 *
	 * @param inputFile     Name of the input file to play
	 * @param pitchSemis    Pitch change relative to original in semitones
	 * @param tempoChange   Tempo change relative to original
	 * @param rateChange    Playback rate change relative to original
	 */
	public AudioPlayerThread(String inputFile, int pitchSemis, int tempoChange, int rateChange, int startPosSamp, int endPosSamp) 
	{
		this.running = true;
		this.state = STATE_ZERO;
		// Direct buffer in native byte order; readSamples2 fills it and the same buffer goes to
		// AudioTrack.write.
		this.buffer = ByteBuffer.allocateDirect(INITIAL_BUFFER_SIZE).order(ByteOrder.nativeOrder());
		this.soundTouch = new SoundTouchJNI();
		soundTouch.setRateChange2(rateChange);
		soundTouch.setTempoChange2(tempoChange);
		soundTouch.setPitchSemiTones2(pitchSemis);
		soundTouch.setInputFile2(inputFile);
		
		// Retrieve PCM file parameters
		int channels = soundTouch.getNumChannels2();
		int samplingRate = soundTouch.getSampleRate2();

		// Release any previous AudioTrack
		if (audioTrack != null) {
			try {
				audioTrack.release();
			} catch (Exception e) {
			}
			audioTrack = null;
		}
		
		int channelConfig =
				(2 == channels)
			  ? AudioFormat.CHANNEL_OUT_STEREO
			  : AudioFormat.CHANNEL_OUT_MONO;
		// A negative result is an error code: the device cannot play this rate and channel layout
		// as 16-bit PCM.
		int minBufferSize = AudioTrack.getMinBufferSize(samplingRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
		if (minBufferSize < 0) {
			throw new RuntimeException(GarudaApplication.getAppContext().getString(R.string.err_audio_hw_init));
		}

		// Twice the minimum, e.g. a 3,840-byte minimum gives a 7,680-byte track buffer.
		int bufferSize = 2 * minBufferSize;
		try {
			// On failure audioTrack stays null; run() then sets STATE_ILLEGAL and returns without
			// playing.
			audioTrack = new AudioTrack(
			 /* streamType */ AudioManager.STREAM_MUSIC,
			 /* sampleRate */ samplingRate,
			 /* channelCfg */ channelConfig,
			 /* audioForm  */ AudioFormat.ENCODING_PCM_16BIT,
			 /* bufferSize */ bufferSize,
			 /* mode       */ AudioTrack.MODE_STREAM);
		} catch (Exception e) {
			Logger.logException(e);
			if (audioTrack != null) {
				audioTrack.release();
			}
			audioTrack = null;
		}

		durationSamples = soundTouch.getDuration2();
		// Initialize loop start & end markers
		startPosition = 0;
		endPosition = durationSamples;
		// Zero means no marker. The start is set before the end, and setStartPosition clamps
		// against endPosition, which is still durationSamples here.
		if (0 != startPosSamp) {
			setStartPosition(startPosSamp);
		}
		if (0 != endPosSamp && endPosSamp != durationSamples) {
			setEndPosition(endPosSamp);
		}
	}

	/**
	 * Release allocated resources.
	 */
	public final void release() {
		synchronized (this) {
			running = false;
			if (STATE_ILLEGAL != state) {
				state = STATE_EXIT;
			}
			notify();
		}

		// Wait for player thread to stop (approx. 0.5 seconds).
		try {
			// Waits at most 500 ms; the track is released afterwards whether or not the thread has
			// finished.
			join(500);
		} catch (InterruptedException e) {
		}
		isAlive();
		if (audioTrack != null) {
			audioTrack.release();
		}
		// Release the SoundTouch instance
		synchronized (lock) {
			// Released under lock so it cannot overlap feedSamples2 or readSamples2 in run().
			if (soundTouch != null) {
				soundTouch.release();
			}
		}
	}

	public final int getPlayedSamples() {
		synchronized (lock) {
			return soundTouch.getElapsedMs();
		}
	}

	/**
	 * Posts to the host's handler, so the host hears of the finish on that handler's thread, not
	 * this one.
	 */
	public final void notifyFinished() {
		SoundtrackPlayer h;
		synchronized (this) {
			h = host;
		}
		if (null != h) {
			h.handler.post(new PlaybackAction(1));
		}
	}

	/**
	 * Ask player thread to pause playback.
	 */
	public final synchronized void pausePlayback() {
		// Only a player in RESUMING is sent back to START. The caller then waits up to 200 ms,
		// releasing the monitor, for run() to reach PAUSING.
		if ((STATE_PAUSING != state) && (STATE_EXIT != state) && (STATE_ILLEGAL != state)) {
			// Request pausing and notify player thread
			if ((STATE_ZERO != state) && (STATE_START != state)) {
				state = STATE_START;
				notify();
			}
			if ((STATE_PAUSING != state) && (STATE_EXIT != state) && (STATE_ILLEGAL != state)) {
				try {
					wait(200);
				} catch (InterruptedException e) {
				}
			}
		}
	}
	
	/**
	 * Ask player thread to resume playback.
	 */
	public final synchronized void resumePlayback() {
		// Repeated resume requests are ignored, and a finished or failed player cannot be
		// restarted.
		if ((STATE_RESUMING == state) || (STATE_EXIT == state) || (STATE_ILLEGAL == state)) {
			return;
		}
		state = STATE_RESUMING;
		notify();
	}

	/**
	 * Seek to a given sample
	 *
	 * @param samples    Target location in samples
	 */
	public final void seekToSample(long samples) {
		synchronized (this) {
			if (soundTouch != null) {
				soundTouch.seekMs2(samples);
			}
		}
	}

	// Set the loop (section restricted playback) ending position
	public final synchronized void setEndPosition(int pos) 
	{
		synchronized (lock) 
		{
			int start, end;
			end = (pos < 0) ? 0 : Math.min(pos, this.durationSamples); 
			start = (this.startPosition < 0) ? 0 : Math.min(this.startPosition, this.durationSamples);

			this.startPosition = start;
			this.endPosition = Math.max(end, start);
		}		
	}

	// Set the loop (section restricted playback) starting position
	public final void setStartPosition(int pos) 
	{
		synchronized (lock) {
			int start, end;
			end = (this.endPosition < 0) ? 0 : Math.min(this.endPosition, this.durationSamples);
			start = Math.min((pos < 0) ? 0 : Math.min(pos, this.durationSamples), end);

			this.startPosition = start;
			this.endPosition = end;
			if (getPlayedSamples() < start)	{
				seekToSample(start);
			}
		}
	}

	/**
	 * Player thread run function
	 */
	@Override
	public final void run() {
		int numSamples, res;

		Thread.currentThread().setName("mg1 [" + Thread.currentThread().getId() + "]");

		ProtoEnums.setThreadPriority(9);

		// Return if player didn't initialize successfully
		synchronized (this) {
			// The thread starts paused: with a working track it enters STATE_START and parks until
			// resumePlayback() is called.
			this.running = (null != audioTrack) && (AudioTrack.STATE_INITIALIZED == audioTrack.getState());
			if (false == this.running) {
				this.state = STATE_ILLEGAL;
				this.notify();
			} else {
				this.state = STATE_START;
			}
			res = 0;
		}

		while (running) {
			synchronized (this) {
				if ((STATE_START == state) || (STATE_PAUSING == state)) {
					try {
						// Request pausing playback
						if (STATE_START == state) {
							state = STATE_PAUSING;
						}
						// notify() wakes a pausePlayback() caller waiting for PAUSING. wait() has
						// no timeout, so only a notify or an interrupt moves on.
						audioTrack.pause();
						notify();

						// Wait until other thread wakes up us
						wait();
						
						// Waken up, request to resume playback
						if (STATE_RESUMING == state) {
							audioTrack.play();
						}
						
					} catch (InterruptedException e) {
						state = STATE_EXIT;
						notify();
						break;
					}			
				}

				// Check for 'terminate' or 'abort' request
				if ((STATE_EXIT == state) || (false == running)) {
					break;
				}
				res = soundTouch.getEndOfStream();
				if (0 != res) {
					// Exit on end-of-stream.
					break;
				}

				// Was end-position reached or exceed?
				int position = soundTouch.getElapsedMs();
				// Positions before the loop start jump forward to it; reaching endPosition stops
				// with res = 1, as end-of-stream does.
				if (position < startPosition) {
					seekToSample(startPosition);
				} else if (position >= endPosition) {
					// Yes: mark the end as reached
					res = 1;
					break;
				}
			}
			
			// Process all sample buffered in sound source stream
			synchronized (lock) {
				 // Processing and reading hold lock, not this monitor, so pause and resume
				 // requests are not blocked while audio is written.
				 soundTouch.feedSamples2();
			}

			// Play audio
			do {
				synchronized (lock) {
					numSamples = soundTouch.readSamples2(buffer, buffer.capacity());
				}
				if (numSamples > 0) {
					((Buffer) buffer).rewind();
					((Buffer) buffer).limit(numSamples);

					// A negative result is an error code; it ends this drain pass, not the
					// playback loop.
					if (audioTrack.write(buffer, numSamples, AudioTrack.WRITE_BLOCKING) < 0) {
						break;
					}
				}
			} while (numSamples > 0);
		}
		running = false;

		// Flush and clear SoundTouch
		synchronized (lock) {
			soundTouch.flush2();
			soundTouch.clear2();
		}
		// Stop playing
		if ((null != audioTrack) && (AudioTrack.STATE_INITIALIZED == audioTrack.getState()) && (AudioTrack.PLAYSTATE_STOPPED != audioTrack.getPlayState())) {
			// Stopped before the end: drop pending audio
			if (0 == res) {
				// res stays 0 when playback was stopped before end-of-stream or endPosition, so
				// queued audio is dropped. Otherwise stop() lets the buffered tail play out.
				audioTrack.pause();
				audioTrack.flush();
			}
			this.audioTrack.stop();
		}
		synchronized (this) {
			// Wakes any pausePlayback() caller still waiting.
			if ((STATE_EXIT != state) && (STATE_ILLEGAL != state)) {
				state = STATE_EXIT;
				notify();
			}
		}

		// Runs on every exit path, including a failed track.
		notifyFinished();
	}

	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(AudioPlayerThread.class.getName());
		sb.append("@");
		sb.append(Integer.toHexString(hashCode()));
		sb.append(" (");
		sb.append(super.toString());
		sb.append(")");
		return sb.toString();
	}
}
