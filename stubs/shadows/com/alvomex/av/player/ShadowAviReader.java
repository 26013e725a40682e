package com.alvomex.av.player;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native AVI demuxer behind com.alvomex.av.player.AviReader (a libavformat-style
 * packet reader in a .so that can't be had here). It reads the recorder's RIFF AVI in Java: the
 * stream headers (hdrl: strh and strf of each strl), the chunks of the movi list(s) and the idx1
 * index. It reports media types as libavformat does (0 video, 1 audio), packet sizes and
 * timestamps in microseconds, copies a packet into a direct buffer (returning its size), and seeks
 * to the index entry nearest to a time (the last one at or before it with AVSEEK_FLAG_BACKWARD).
 * Durations are in milliseconds. Errors are libavformat's codes (AVERROR_EOF at the end,
 * AVERROR_INVALIDDATA for a file that is no AVI, -2/-13 for a missing/unreadable file).
 */
@Implements(AviReader.class)
public class ShadowAviReader {
    static final int AVERROR_EOF = -541478725;
    static final int AVERROR_INVALIDDATA = 0xBEBBB1B7;
    static final int AVERROR_STREAM_NOT_FOUND = -1381258232;
    static final int ENOENT = -2;
    static final int EIO = -5;
    static final int ENOMEM = -12;
    static final int EACCES = -13;
    static final int EINVAL = -22;
    static final int AVSEEK_FLAG_BACKWARD = 1;
    static final int AVIIF_KEYFRAME = 0x10;

    private static final Map<Long, Demuxer> instances = new ConcurrentHashMap<>();
    private static final AtomicLong nextHandle = new AtomicLong(1);

    /** One stream of the file, from its strh and strf chunks. */
    static final class Stream {
        int type = -1;
        String handler = "";
        int scale;
        int rate;
        int start;
        int sampleSize;
        String compression = "";
        int formatTag;
        int channels;
        int sampleRate;
        int bitsPerSample;
        long endUs;
        boolean hasKeyFlags;
    }

    /** One chunk of a stream: where its data lies, its size and its time. */
    static final class Entry {
        int stream;
        long offset;
        int size;
        long ptsUs;
        boolean key;
    }

    static final class Demuxer {
        RandomAccessFile file;
        final List<Stream> streams = new ArrayList<>();
        final List<Entry> entries = new ArrayList<>();
        int cursor = -1;
        Entry current;

        void close() {
            if (file != null) {
                try {
                    file.close();
                } catch (IOException ignore) {
                }
            }
            file = null;
            streams.clear();
            entries.clear();
            cursor = -1;
            current = null;
        }

        Stream stream(int id) {
            return id >= 0 && id < streams.size() ? streams.get(id) : null;
        }
    }

    private static Demuxer get(long handle) {
        return instances.get(handle);
    }

    @Implementation
    protected static long createInstance() {
        final long handle = nextHandle.getAndIncrement();
        instances.put(handle, new Demuxer());
        return handle;
    }

    @Implementation
    protected static int releaseInstance(long handle) {
        final Demuxer d = instances.remove(handle);
        if (d == null) {
            return EINVAL;
        }
        synchronized (d) {
            d.close();
        }
        return 0;
    }

    @Implementation
    protected static int reset(long handle) {
        final Demuxer d = get(handle);
        if (d == null) {
            return EINVAL;
        }
        synchronized (d) {
            d.cursor = -1;
            d.current = null;
        }
        return 0;
    }

    @Implementation
    protected static int openFile(long handle, String path) {
        final Demuxer d = get(handle);
        if (d == null) {
            return EINVAL;
        }
        synchronized (d) {
            d.close();
            if (path == null || !new File(path).isFile()) {
                return ENOENT;
            }
            if (!new File(path).canRead()) {
                return EACCES;
            }
            try {
                d.file = new RandomAccessFile(path, "r");
                if (!parse(d)) {
                    d.close();
                    return AVERROR_INVALIDDATA;
                }
                return 0;
            } catch (IOException e) {
                d.close();
                return EIO;
            }
        }
    }

    @Implementation
    protected static int closeFile(long handle) {
        final Demuxer d = get(handle);
        if (d == null) {
            return EINVAL;
        }
        synchronized (d) {
            d.close();
        }
        return 0;
    }

    @Implementation
    protected static int readNextPacket(long handle) {
        final Demuxer d = get(handle);
        if (d == null) {
            return EINVAL;
        }
        synchronized (d) {
            while (++d.cursor < d.entries.size()) {
                final Entry e = d.entries.get(d.cursor);
                if (e.size > 0) {
                    d.current = e;
                    return 0;
                }
            }
            d.cursor = d.entries.size();
            d.current = null;
            return AVERROR_EOF;
        }
    }

    @Implementation
    protected static int getStreamType(long handle) {
        final Demuxer d = get(handle);
        if (d == null) {
            return -1;
        }
        synchronized (d) {
            return d.current == null ? -1 : d.streams.get(d.current.stream).type;
        }
    }

    @Implementation
    protected static int getStreamId(long handle, int mediaType) {
        final Demuxer d = get(handle);
        if (d == null) {
            return EINVAL;
        }
        synchronized (d) {
            for (int i = 0; i < d.streams.size(); i++) {
                if (d.streams.get(i).type == mediaType) {
                    return i;
                }
            }
            return AVERROR_STREAM_NOT_FOUND;
        }
    }

    @Implementation
    protected static int getPacketSize(long handle) {
        final Demuxer d = get(handle);
        if (d == null) {
            return EINVAL;
        }
        synchronized (d) {
            return d.current == null ? 0 : d.current.size;
        }
    }

    @Implementation
    protected static int getAvPacket(long handle, ByteBuffer buffer) {
        final Demuxer d = get(handle);
        if (d == null || buffer == null || !buffer.isDirect()) {
            return EINVAL;
        }
        synchronized (d) {
            final Entry e = d.current;
            if (e == null || d.file == null) {
                return EINVAL;
            }
            if (buffer.capacity() < e.size) {
                return ENOMEM;
            }
            final byte[] data = new byte[e.size];
            try {
                d.file.seek(e.offset);
                d.file.readFully(data);
            } catch (IOException ex) {
                return EIO;
            }
            // written from the buffer's start, as the native code writes at its address
            final ByteBuffer target = buffer.duplicate();
            target.clear();
            target.put(data);
            return e.size;
        }
    }

    @Implementation
    protected static long getDuration(long handle, int streamId) {
        final Demuxer d = get(handle);
        if (d == null) {
            return 0;
        }
        synchronized (d) {
            final Stream s = d.stream(streamId);
            if (s != null) {
                return s.endUs / 1000L;
            }
            long end = 0;
            for (Stream each : d.streams) {
                end = Math.max(end, each.endUs);
            }
            return end / 1000L;
        }
    }

    @Implementation
    protected static long getPtsUs(long handle) {
        final Demuxer d = get(handle);
        if (d == null) {
            return 0;
        }
        synchronized (d) {
            return d.current == null ? 0 : d.current.ptsUs;
        }
    }

    @Implementation
    protected static int getCodecId(long handle, int streamId) {
        final Demuxer d = get(handle);
        if (d == null) {
            return EINVAL;
        }
        synchronized (d) {
            final Stream s = d.stream(streamId);
            if (s == null) {
                return EINVAL;
            }
            if (s.type == 0) {
                final String c = (s.compression.isEmpty() ? s.handler : s.compression).toUpperCase();
                if (c.equals("MJPG") || c.equals("JPEG")) {
                    return 7; // AV_CODEC_ID_MJPEG
                }
                if (c.equals("H264") || c.equals("AVC1") || c.equals("X264")) {
                    return 27; // AV_CODEC_ID_H264
                }
                return 0;
            }
            if (s.type == 1) {
                switch (s.formatTag) {
                    case 0x0001:
                        return s.bitsPerSample == 8 ? 0x10005 : 0x10000; // PCM_U8 / PCM_S16LE
                    case 0x0050:
                        return 0x15000; // MP2
                    case 0x0055:
                        return 0x15001; // MP3
                    case 0x00FF:
                    case 0x1600:
                        return 0x15002; // AAC
                    default:
                        return 0;
                }
            }
            return 0;
        }
    }

    @Implementation
    protected static int getSampleFormat(long handle, int streamId) {
        final Demuxer d = get(handle);
        if (d == null) {
            return EINVAL;
        }
        synchronized (d) {
            final Stream s = d.stream(streamId);
            if (s == null) {
                return EINVAL;
            }
            if (s.type == 1 && s.formatTag == 0x0001) {
                return s.bitsPerSample == 8 ? 0 : 1; // AV_SAMPLE_FMT_U8 / AV_SAMPLE_FMT_S16
            }
            return -1; // AV_SAMPLE_FMT_NONE: known only once decoded
        }
    }

    @Implementation
    protected static int getNumChannels(long handle, int streamId) {
        final Demuxer d = get(handle);
        if (d == null) {
            return EINVAL;
        }
        synchronized (d) {
            final Stream s = d.stream(streamId);
            return s == null ? EINVAL : s.channels;
        }
    }

    @Implementation
    protected static int getSampleRate(long handle, int streamId) {
        final Demuxer d = get(handle);
        if (d == null) {
            return EINVAL;
        }
        synchronized (d) {
            final Stream s = d.stream(streamId);
            return s == null ? EINVAL : s.sampleRate;
        }
    }

    @Implementation
    protected static int seekTimeUs(long handle, int streamId, long timeUs, int flags) {
        final Demuxer d = get(handle);
        if (d == null) {
            return EINVAL;
        }
        synchronized (d) {
            int target = streamId;
            if (d.stream(target) == null) {
                // the default stream: the first video stream, else the first stream
                target = 0;
                for (int i = 0; i < d.streams.size(); i++) {
                    if (d.streams.get(i).type == 0) {
                        target = i;
                        break;
                    }
                }
            }
            final Stream s = d.stream(target);
            if (s == null) {
                return EINVAL;
            }
            int best = -1;
            long bestDistance = Long.MAX_VALUE;
            for (int i = 0; i < d.entries.size(); i++) {
                final Entry e = d.entries.get(i);
                if (e.stream != target || e.size == 0 || (s.hasKeyFlags && !e.key)) {
                    continue;
                }
                if ((flags & AVSEEK_FLAG_BACKWARD) != 0) {
                    if (e.ptsUs <= timeUs || best < 0) {
                        best = i;
                    }
                    if (e.ptsUs > timeUs) {
                        break;
                    }
                } else {
                    final long distance = Math.abs(e.ptsUs - timeUs);
                    if (distance < bestDistance) {
                        bestDistance = distance;
                        best = i;
                    }
                }
            }
            if (best < 0) {
                return -1;
            }
            d.cursor = best - 1;
            d.current = null;
            return 0;
        }
    }

    // ---- RIFF parsing ----

    private static String fourcc(byte[] b, int off) {
        return new String(b, off, 4, StandardCharsets.ISO_8859_1);
    }

    private static int le32(byte[] b, int off) {
        return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | (b[off + 3] & 0xff) << 24;
    }

    private static int le16(byte[] b, int off) {
        return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8;
    }

    private static byte[] read(RandomAccessFile f, long pos, int len) throws IOException {
        final byte[] b = new byte[len];
        f.seek(pos);
        f.readFully(b);
        return b;
    }

    /**
     * Reads the headers and builds the packet list; false when the file is no AVI.
     */
    static boolean parse(Demuxer d) throws IOException {
        final RandomAccessFile f = d.file;
        final long length = f.length();
        if (length < 12) {
            return false;
        }
        byte[] h = read(f, 0, 12);
        if (!fourcc(h, 0).equals("RIFF") || !fourcc(h, 8).equals("AVI ")) {
            return false;
        }
        final List<long[]> movis = new ArrayList<>(); // {list data start ('movi' fourcc), end}
        long idx1 = -1;
        int idx1Size = 0;
        long riffStart = 0;
        boolean extended = false;
        while (riffStart + 12 <= length) {
            h = read(f, riffStart, 12);
            if (!fourcc(h, 0).equals("RIFF")) {
                break;
            }
            final long riffEnd = Math.min(length, riffStart + 8 + (le32(h, 4) & 0xffffffffL));
            if (riffStart > 0) {
                extended = true; // an OpenDML 'AVIX' continuation
            }
            long pos = riffStart + 12;
            while (pos + 8 <= riffEnd) {
                final byte[] c = read(f, pos, 8);
                final String id = fourcc(c, 0);
                final long size = le32(c, 4) & 0xffffffffL;
                if (id.equals("LIST") && pos + 12 <= riffEnd) {
                    final String type = fourcc(read(f, pos + 8, 4), 0);
                    if (type.equals("hdrl")) {
                        parseHeaders(d, pos + 12, Math.min(riffEnd, pos + 8 + size));
                    } else if (type.equals("movi")) {
                        movis.add(new long[]{pos + 8, Math.min(riffEnd, pos + 8 + size)});
                    }
                } else if (id.equals("idx1") && riffStart == 0) {
                    idx1 = pos + 8;
                    idx1Size = (int) Math.min(size, riffEnd - pos - 8);
                }
                pos += 8 + size + (size & 1);
            }
            riffStart = riffEnd + (riffEnd & 1);
        }
        if (d.streams.isEmpty() || movis.isEmpty()) {
            return false;
        }
        if (idx1 < 0 || extended || !readIndex(d, idx1, idx1Size, movis.get(0)[0])) {
            d.entries.clear();
            for (long[] movi : movis) {
                scan(d, movi[0] + 4, movi[1]);
            }
        }
        stamp(d);
        return true;
    }

    private static void parseHeaders(Demuxer d, long pos, long end) throws IOException {
        final RandomAccessFile f = d.file;
        while (pos + 8 <= end) {
            final byte[] c = read(f, pos, 8);
            final long size = le32(c, 4) & 0xffffffffL;
            if (fourcc(c, 0).equals("LIST") && fourcc(read(f, pos + 8, 4), 0).equals("strl")) {
                final Stream s = new Stream();
                long p = pos + 12;
                final long strlEnd = Math.min(end, pos + 8 + size);
                while (p + 8 <= strlEnd) {
                    final byte[] k = read(f, p, 8);
                    final int len = (int) Math.min(le32(k, 4) & 0xffffffffL, strlEnd - p - 8);
                    final String id = fourcc(k, 0);
                    if (id.equals("strh") && len >= 48) {
                        final byte[] b = read(f, p + 8, len);
                        final String type = fourcc(b, 0);
                        s.type = type.equals("vids") ? 0 : type.equals("auds") ? 1 : -1;
                        s.handler = fourcc(b, 4).trim();
                        s.scale = le32(b, 20);
                        s.rate = le32(b, 24);
                        s.start = le32(b, 28);
                        s.sampleSize = le32(b, 44);
                    } else if (id.equals("strf")) {
                        final byte[] b = read(f, p + 8, len);
                        if (s.type == 0 && len >= 20) {
                            s.compression = fourcc(b, 16).trim();
                        } else if (s.type == 1 && len >= 16) {
                            s.formatTag = le16(b, 0);
                            s.channels = le16(b, 2);
                            s.sampleRate = le32(b, 4);
                            s.bitsPerSample = le16(b, 14);
                        }
                    }
                    p += 8 + len + (len & 1);
                }
                d.streams.add(s);
            }
            pos += 8 + size + (size & 1);
        }
    }

    /** The stream number of a chunk id like "00dc" or "01wb", or -1. */
    private static int streamOf(Demuxer d, String id) {
        final char a = id.charAt(0);
        final char b = id.charAt(1);
        if (a < '0' || a > '9' || b < '0' || b > '9') {
            return -1;
        }
        final int n = (a - '0') * 10 + (b - '0');
        final String kind = id.substring(2);
        if (n >= d.streams.size() || !(kind.equals("dc") || kind.equals("db") || kind.equals("wb"))) {
            return -1;
        }
        return n;
    }

    /**
     * Reads idx1; its offsets count from the 'movi' fourcc, or (some writers) from the file's
     * start. False when neither fits.
     */
    private static boolean readIndex(Demuxer d, long pos, int size, long moviFourcc) throws IOException {
        final RandomAccessFile f = d.file;
        final byte[] b = read(f, pos, size - size % 16);
        long base = -1;
        for (int i = 0; i + 16 <= b.length; i += 16) {
            final String id = fourcc(b, i);
            final int stream = streamOf(d, id);
            if (stream < 0) {
                continue;
            }
            final long offset = le32(b, i + 8) & 0xffffffffL;
            if (base < 0) {
                if (moviFourcc + offset + 4 <= f.length() && fourcc(read(f, moviFourcc + offset, 4), 0).equals(id)) {
                    base = moviFourcc;
                } else if (offset + 4 <= f.length() && fourcc(read(f, offset, 4), 0).equals(id)) {
                    base = 0;
                } else {
                    return false;
                }
            }
            final Entry e = new Entry();
            e.stream = stream;
            e.offset = base + offset + 8;
            e.size = le32(b, i + 12);
            e.key = (le32(b, i + 4) & AVIIF_KEYFRAME) != 0;
            if (e.key) {
                d.streams.get(stream).hasKeyFlags = true;
            }
            if (e.offset + e.size > f.length()) {
                break;
            }
            d.entries.add(e);
        }
        return !d.entries.isEmpty();
    }

    /** Walks the chunks of a movi list (and the 'rec ' lists in it). */
    private static void scan(Demuxer d, long pos, long end) throws IOException {
        final RandomAccessFile f = d.file;
        while (pos + 8 <= end) {
            final byte[] c = read(f, pos, 8);
            final String id = fourcc(c, 0);
            final long size = le32(c, 4) & 0xffffffffL;
            if (id.equals("LIST")) {
                scan(d, pos + 12, Math.min(end, pos + 8 + size));
            } else {
                final int stream = streamOf(d, id);
                if (stream >= 0 && pos + 8 + size <= end) {
                    final Entry e = new Entry();
                    e.stream = stream;
                    e.offset = pos + 8;
                    e.size = (int) size;
                    e.key = true;
                    d.entries.add(e);
                }
            }
            pos += 8 + size + (size & 1);
        }
    }

    /**
     * Gives each packet its time: video and block-wise audio count chunks, audio with a fixed
     * sample size counts bytes, in the stream's scale/rate units from its start.
     */
    private static void stamp(Demuxer d) {
        final long[] counts = new long[d.streams.size()];
        for (Entry e : d.entries) {
            final Stream s = d.streams.get(e.stream);
            final long units;
            final long span;
            if (s.type == 1 && s.sampleSize > 0) {
                units = counts[e.stream] / s.sampleSize;
                counts[e.stream] += e.size;
                span = e.size / s.sampleSize;
            } else {
                units = counts[e.stream];
                counts[e.stream]++;
                span = 1;
            }
            e.ptsUs = toUs(s, s.start + units);
            s.endUs = Math.max(s.endUs, toUs(s, s.start + units + span));
        }
    }

    private static long toUs(Stream s, long units) {
        if (s.rate <= 0) {
            return 0;
        }
        return units * s.scale * 1000000L / s.rate;
    }
}
