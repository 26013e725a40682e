/*
 * A plain mutable holder of audio format numbers, handed out by AudioSource.getFormat and read
 * when the muxer is opened.
 */
package app.core;

/**
 * Format of a recording's audio, as the muxer is opened with it. codec is an AudioFormat encoding
 * (2 = 16-bit PCM, 9 = MP3); bitrate is in bits per second.
 */
public final class AudioFormatInfo {
    public int sampleRate;
    public int samplesPerFrame;
    public int channels;
    public int codec;
    public int bitrate;
}
