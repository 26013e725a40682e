/*
 * Each handle from newInstance keys a State in one static map shared by every shadow object, and
 * any call on a released handle throws IllegalStateException. setInputFile must come first: it
 * finds the fmt and data chunks and records the channel count, sample rate, data offset and
 * whole-frame data size that all later arithmetic uses. feedSamples reads up to 4096 frames from
 * the current position, stretches them only when a change is non-zero, and appends the result to
 * the unread part of the pending buffer. readSamples drains that buffer in whole frames, turning
 * little-endian samples into native order. getElapsedMS scales the unread bytes back to input
 * bytes, because a stretched block can differ in length from the input it covers. processFile and
 * cancelProcessing share the running soundstretch process under the State's lock, and once
 * cancelled, processFile on that handle always returns -1.
 */
package com.alvomex.av.soundtouch;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native libraries "soundtouch" and "soundtouch-jni" behind
 * {@link SoundTouchJNI}, a file-based wrapper around SoundTouch over 16-bit PCM WAV files.
 * processFile does the real processing by handing on to Debian's soundstretch program (the
 * SoundTouch command line tool): the [start, end] range of the input is cut into a temporary WAV
 * and soundstretch writes the output with the -tempo/-pitch/-rate changes set. The playback side
 * (feedSamples/readSamples) hands each fed block of the input to soundstretch the same way, so
 * readSamples gives the block with the changes set at that moment (the input as it is when none
 * is set); positions, seeking and end of stream stay in input milliseconds.
 */
@Implements(SoundTouchJNI.class)
public class ShadowSoundTouchJNI {
    /** Frames read into the pending block by one feedSamples call. */
    private static final int FEED_FRAMES = 4096;

    private static final AtomicLong nextHandle = new AtomicLong(1);
    private static final ConcurrentHashMap<Long, State> instances = new ConcurrentHashMap<>();

    static final class State {
        int pitch;
        int tempo;
        int rate;
        String input;
        String output;
        int channels;
        int sampleRate;
        long dataOffset;
        long dataSize;
        /** Next byte of the input's data chunk to feed. */
        long position;
        byte[] pending = new byte[0];
        int pendingPos;
        /** Input bytes that the pending block stands for. */
        long pendingInput;
        Process process;
        boolean cancelled;

        int frameBytes() {
            return 2 * channels;
        }

        /** Input bytes of the pending block not read out yet, in proportion to what is left of it. */
        long unread() {
            return pending.length == 0 ? 0 : pendingInput * (pending.length - pendingPos) / pending.length;
        }
    }

    private static State state(long handle) {
        State s = instances.get(handle);
        if (s == null) {
            throw new IllegalStateException("SoundTouch instance " + handle + " released");
        }
        return s;
    }

    @Implementation
    protected static long newInstance() {
        long handle = nextHandle.getAndIncrement();
        instances.put(handle, new State());
        return handle;
    }

    @Implementation
    protected static void deleteInstance(long handle) {
        instances.remove(handle);
    }

    @Implementation
    protected void setPitchSemiTones(long handle, int value) {
        state(handle).pitch = value;
    }

    @Implementation
    protected void setTempoChange(long handle, int value) {
        state(handle).tempo = value;
    }

    @Implementation
    protected void setRateChange(long handle, int value) {
        state(handle).rate = value;
    }

    /** Reads the WAV header: 0 when the file is a 16-bit PCM WAV, -1 otherwise. */
    @Implementation
    protected int setInputFile(long handle, String filename) {
        State s = state(handle);
        try (RandomAccessFile file = new RandomAccessFile(filename, "r")) {
            byte[] id = new byte[4];
            file.readFully(id);
            if (!"RIFF".equals(new String(id, "US-ASCII"))) {
                return -1;
            }
            long pos = 12;
            int bits = 0;
            while (pos + 8 <= file.length()) {
                file.seek(pos);
                file.readFully(id);
                long size = Integer.toUnsignedLong(Integer.reverseBytes(file.readInt()));
                String chunk = new String(id, "US-ASCII");
                if (chunk.equals("fmt ")) {
                    file.readShort();
                    s.channels = Short.reverseBytes(file.readShort());
                    s.sampleRate = Integer.reverseBytes(file.readInt());
                    file.readInt();
                    file.readShort();
                    bits = Short.reverseBytes(file.readShort());
                } else if (chunk.equals("data")) {
                    if (bits != 16 || s.channels <= 0 || s.sampleRate <= 0) {
                        return -1;
                    }
                    s.input = filename;
                    s.dataOffset = pos + 8;
                    s.dataSize = Math.min(size, file.length() - s.dataOffset) / s.frameBytes() * s.frameBytes();
                    s.position = 0;
                    s.pending = new byte[0];
                    s.pendingPos = 0;
                    return 0;
                }
                pos += 8 + size + (size & 1);
            }
        } catch (IOException e) {
            System.err.println("soundtouch stand-in: " + e);
        }
        return -1;
    }

    @Implementation
    protected int setOutputFile(long handle, String filename) {
        state(handle).output = filename;
        return 0;
    }

    @Implementation
    protected int getNumChannels(long handle) {
        return state(handle).channels;
    }

    @Implementation
    protected int getSampleRate(long handle) {
        return state(handle).sampleRate;
    }

    @Implementation
    protected int getDuration(long handle) {
        State s = state(handle);
        return s.sampleRate == 0 ? 0 : (int) (s.dataSize / s.frameBytes() * 1000L / s.sampleRate);
    }

    /** Play position: the input fed so far minus what is still waiting to be read. */
    @Implementation
    protected int getElapsedMS(long handle) {
        State s = state(handle);
        if (s.sampleRate == 0) {
            return 0;
        }
        long consumed = s.position - s.unread();
        return (int) (consumed / s.frameBytes() * 1000L / s.sampleRate);
    }

    @Implementation
    protected int seekMs(long handle, long ms) {
        State s = state(handle);
        if (s.sampleRate == 0) {
            return -1;
        }
        long frame = Math.max(0, ms) * s.sampleRate / 1000L;
        s.position = Math.min(s.dataSize, frame * s.frameBytes());
        s.pending = new byte[0];
        s.pendingPos = 0;
        return 0;
    }

    @Implementation
    protected int feedSamples(long handle) {
        State s = state(handle);
        if (s.input == null || s.position >= s.dataSize) {
            return 0;
        }
        int length = (int) Math.min((long) FEED_FRAMES * s.frameBytes(), s.dataSize - s.position);
        byte[] block = new byte[length];
        try (RandomAccessFile file = new RandomAccessFile(s.input, "r")) {
            file.seek(s.dataOffset + s.position);
            file.readFully(block);
            if (s.tempo != 0 || s.pitch != 0 || s.rate != 0) {
                block = stretch(s, s.position / s.frameBytes(), (s.position + length) / s.frameBytes());
            }
        } catch (IOException | InterruptedException e) {
            System.err.println("soundtouch stand-in: " + e);
            return 0;
        }
        long unread = s.unread();
        byte[] rest = new byte[s.pending.length - s.pendingPos + block.length];
        System.arraycopy(s.pending, s.pendingPos, rest, 0, s.pending.length - s.pendingPos);
        System.arraycopy(block, 0, rest, s.pending.length - s.pendingPos, block.length);
        s.pending = rest;
        s.pendingPos = 0;
        s.pendingInput = unread + length;
        s.position += length;
        return length / s.frameBytes();
    }

    /** Copies up to max bytes of 16-bit native-order PCM into buffer; returns the byte count. */
    @Implementation
    protected int readSamples(long handle, ByteBuffer buffer, int max, int bytesPerSample) {
        State s = state(handle);
        int available = s.pending.length - s.pendingPos;
        int count = Math.min(Math.min(max, buffer.capacity()), available);
        count -= count % Math.max(1, s.frameBytes());
        if (count <= 0) {
            return 0;
        }
        ByteBuffer out = buffer.duplicate().order(ByteOrder.nativeOrder());
        out.clear();
        ByteBuffer in = ByteBuffer.wrap(s.pending, s.pendingPos, count).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < count / 2; i++) {
            out.putShort(in.getShort());
        }
        s.pendingPos += count;
        return count;
    }

    @Implementation
    protected int eof(long handle) {
        State s = state(handle);
        return (s.input == null || s.position >= s.dataSize) && s.pendingPos >= s.pending.length ? 1 : 0;
    }

    @Implementation
    protected void flush(long handle) {
        State s = state(handle);
        s.pending = new byte[0];
        s.pendingPos = 0;
    }

    @Implementation
    protected void clear(long handle) {
        flush(handle);
    }

    /**
     * Cuts [startMs, endMs] of the input (clamped to its length) into a temporary WAV and runs
     * soundstretch on it into the output file. Returns soundstretch's exit status, -1 when it
     * could not run.
     */
    @Implementation
    protected int processFile(long handle, long startMs, long endMs) {
        State s = state(handle);
        if (s.input == null || s.output == null) {
            return -1;
        }
        long frames = s.dataSize / s.frameBytes();
        long first = Math.min(frames, Math.max(0, startMs) * s.sampleRate / 1000L);
        long last = Math.min(frames, Math.max(0, endMs) * s.sampleRate / 1000L);
        if (endMs <= 0 || last <= first) {
            last = frames;
        }
        File cut;
        try {
            cut = File.createTempFile("soundtouch-cut", ".wav");
            writeCut(s, cut, first, last);
        } catch (IOException e) {
            System.err.println("soundtouch stand-in: " + e);
            return -1;
        }
        List<String> command = command(s, cut.getPath(), s.output);
        try {
            Process process;
            synchronized (s) {
                if (s.cancelled) {
                    return -1;
                }
                process = new ProcessBuilder(command).redirectErrorStream(true)
                        .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
                s.process = process;
            }
            int status = process.waitFor();
            synchronized (s) {
                s.process = null;
            }
            return status;
        } catch (IOException | InterruptedException e) {
            System.err.println("soundtouch stand-in: " + e);
            return -1;
        } finally {
            cut.delete();
        }
    }

    @Implementation
    protected void cancelProcessing(long handle) {
        State s = state(handle);
        synchronized (s) {
            s.cancelled = true;
            if (s.process != null) {
                s.process.destroy();
            }
        }
    }

    /** The soundstretch command from in to out with the -tempo/-pitch/-rate changes set. */
    private static List<String> command(State s, String in, String out) {
        List<String> command = new ArrayList<>();
        command.add("soundstretch");
        command.add(in);
        command.add(out);
        if (s.tempo != 0) {
            command.add("-tempo=" + s.tempo);
        }
        if (s.pitch != 0) {
            command.add("-pitch=" + s.pitch);
        }
        if (s.rate != 0) {
            command.add("-rate=" + s.rate);
        }
        return command;
    }

    /** Runs frames [first, last) of the input through soundstretch; returns the output's PCM. */
    private static byte[] stretch(State s, long first, long last) throws IOException, InterruptedException {
        File cut = File.createTempFile("soundtouch-block", ".wav");
        File out = File.createTempFile("soundtouch-play", ".wav");
        try {
            writeCut(s, cut, first, last);
            Process process = new ProcessBuilder(command(s, cut.getPath(), out.getPath())).redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            if (process.waitFor() != 0) {
                throw new IOException("soundstretch exited with " + process.exitValue());
            }
            byte[] wav = Files.readAllBytes(out.toPath());
            ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
            int pos = 12;
            while (!"data".equals(new String(wav, pos, 4, "US-ASCII"))) {
                pos += 8 + header.getInt(pos + 4);
            }
            int size = Math.min(header.getInt(pos + 4), wav.length - pos - 8);
            return Arrays.copyOfRange(wav, pos + 8, pos + 8 + size / s.frameBytes() * s.frameBytes());
        } finally {
            cut.delete();
            out.delete();
        }
    }

    /** Writes frames [first, last) of the input as a 16-bit PCM WAV file. */
    private static void writeCut(State s, File target, long first, long last) throws IOException {
        long size = (last - first) * s.frameBytes();
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes("US-ASCII")).putInt((int) (36 + size)).put("WAVE".getBytes("US-ASCII"));
        header.put("fmt ".getBytes("US-ASCII")).putInt(16).putShort((short) 1).putShort((short) s.channels)
                .putInt(s.sampleRate).putInt(s.sampleRate * s.frameBytes()).putShort((short) s.frameBytes())
                .putShort((short) 16);
        header.put("data".getBytes("US-ASCII")).putInt((int) size);
        try (RandomAccessFile in = new RandomAccessFile(s.input, "r");
             RandomAccessFile out = new RandomAccessFile(target, "rw")) {
            out.setLength(0);
            out.write(header.array());
            in.seek(s.dataOffset + first * s.frameBytes());
            byte[] block = new byte[65536];
            long left = size;
            while (left > 0) {
                int n = in.read(block, 0, (int) Math.min(block.length, left));
                if (n < 0) {
                    break;
                }
                out.write(block, 0, n);
                left -= n;
            }
        }
    }
}
