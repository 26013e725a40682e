package com.alvomex.media;

import android.media.AudioRecord;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import org.robolectric.shadows.ShadowAudioRecord;

/**
 * Stands in for a phone's microphone behind AudioRecord, as the source of Robolectric's
 * ShadowAudioRecord (Device.setUp installs it): a read returns once its samples have been heard,
 * in real time from each startRecording on, at the rate and channel count that the AudioRecord
 * was opened with, and they are a 440 Hz tone in 16-bit PCM. A stopped microphone hears nothing:
 * a read that comes more than its own length after the last one's samples starts anew.
 * Robolectric's source answers every read at once.
 */
public final class RealtimeMicrophone implements ShadowAudioRecord.AudioRecordSourceProvider
{
	private final Map<AudioRecord, Input> inputs = Collections.synchronizedMap(new WeakHashMap<>());

	@Override
	public ShadowAudioRecord.AudioRecordSource get(AudioRecord record)
	{
		return inputs.computeIfAbsent(record, Input::new);
	}

	/** One AudioRecord's input. */
	private static final class Input implements ShadowAudioRecord.AudioRecordSource
	{
		private final AudioRecord record;
		/** When the samples read so far end, on System.nanoTime. */
		private long heardNs;
		private long frame;

		Input(AudioRecord record)
		{
			this.record = record;
		}

		@Override
		public int readInDirectBuffer(ByteBuffer buffer, int size, boolean blocking)
		{
			int channels = record.getChannelCount();
			int rate = record.getSampleRate();
			int frames = size / (2 * channels);
			long length = frames * 1000000000L / rate;
			long now = System.nanoTime();
			if(heardNs < now - length)
			{
				heardNs = now;
			}
			heardNs += length;
			ByteBuffer pcm = buffer.order(ByteOrder.LITTLE_ENDIAN);
			for(int i = 0; i < frames * channels; i++)
			{
				pcm.putShort(pcm.position() + 2 * i, (short) (8000 * Math.sin(2 * Math.PI * 440 * (frame + i / channels) / rate)));
			}
			frame += frames;
			try
			{
				// The wait comes whether or not the read is blocking, where a phone's non-blocking
				// read returns at once with what has been captured so far.
				Thread.sleep(Math.max(0, (heardNs - System.nanoTime()) / 1000000));
			}
			catch(InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
			return frames * 2 * channels;
		}
	}
}
