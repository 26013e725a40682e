package com.alvomex.media;

import android.media.AudioTrack;

import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Stands in for a phone's audio output behind AudioTrack. It plays in real time at its playback
 * rate (the sample rate that it was made with, or the one set): the playhead moves with the clock
 * while playing, up to what was written, and stands while paused or stopped. A write takes what
 * fits in the track's buffer; in blocking mode, on a playing track, it waits while the buffer is
 * full. The PCM still reaches ShadowAudioTrack's data listeners. Robolectric's track takes any
 * amount at once, counts the bytes written as played and answers a playback rate of 0.
 */
@Implements(AudioTrack.class)
public class ShadowRealtimeAudioTrack extends ShadowAudioTrack
{
	@RealObject
	private AudioTrack track;
	private int rate;
	private long written;
	private long played;
	private volatile long startNs;

	@Implementation
	protected int native_set_playback_rate(int value)
	{
		rate = value;
		return AudioTrack.SUCCESS;
	}

	@Implementation
	protected int native_get_playback_rate()
	{
		return rate > 0 ? rate : track.getSampleRate();
	}

	@Implementation
	@Override
	protected void play()
	{
		super.play();
		synchronized(this)
		{
			played = head();
			startNs = System.nanoTime();
		}
	}

	@Implementation
	protected synchronized void native_pause()
	{
		played = head();
		startNs = 0;
	}

	@Implementation
	protected void native_stop()
	{
		// Stop freezes the playhead where it stands, where a phone's streaming track first plays
		// out the data already written.
		native_pause();
	}

	@Implementation
	@Override
	protected synchronized void flush()
	{
		super.flush();
		if(startNs == 0)
		{
			written = played;
		}
	}

	@Implementation
	@Override
	protected int getPlaybackHeadPosition()
	{
		return (int) head();
	}

	private synchronized long head()
	{
		long now = startNs == 0 ? 0 : (System.nanoTime() - startNs) * native_get_playback_rate() / 1000000000L;
		return Math.min(written, played + now);
	}

	@Implementation
	@Override
	protected int native_write_native_bytes(ByteBuffer data, int position, int size, int format, boolean blocking)
	{
		int frameSize = track.getFormat().getFrameSizeInBytes();
		long frames = size / frameSize;
		// a blocking write to a playing track waits for room for the data (or for all of the buffer)
		long limit = track.getBufferSizeInFrames() - Math.min(frames, track.getBufferSizeInFrames());
		while(blocking && startNs != 0 && written - head() > limit)
		{
			try
			{
				Thread.sleep(2);
			}
			catch(InterruptedException e)
			{
				Thread.currentThread().interrupt();
				break;
			}
		}
		synchronized(this)
		{
			// a drained track's playhead waits at the end of what was written
			if(startNs != 0 && head() == written)
			{
				played = written;
				startNs = System.nanoTime();
			}
			if(!blocking || startNs == 0)
			{
				frames = Math.max(0, Math.min(frames, track.getBufferSizeInFrames() - (written - head())));
			}
			written += frames;
		}
		return super.native_write_native_bytes(data, position, (int) frames * frameSize, format, blocking);
	}
}
