package com.alvomex.av;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native library "mpg123" (a JNI wrapper over libmpg123) behind
 * {@link Mpg123Decoder}. MP3 frame headers are parsed here in Java; frames are decoded to 16-bit
 * PCM with JLayer (javazoom:jlayer). Return codes are libmpg123's: 0 OK, -10 NEED_MORE,
 * -11 NEW_FORMAT, -12 DONE, 6 BAD_BUFFER (output too small), -1 ERR.
 * File mode (open): frameByFrameNext parses the next frame (tellFrame then counts the frames
 * parsed), readFrame copies that frame's bytes, frameByFrameDecode decodes it. A leading
 * Xing/Info/VBRI frame is skipped as libmpg123 does. Feed mode (openFeed, decodeBuffer2): input
 * bytes are queued, the first whole frame reports its format through onAudioInfo(rate, channels,
 * encoding, outblock) and -11, then each call with an output buffer decodes one frame.
 */
@Implements(Mpg123Decoder.class)
public class ShadowMpg123Decoder {
    static final int OK = 0, ERR = -1, NEED_MORE = -10, NEW_FORMAT = -11, DONE = -12, BAD_BUFFER = 6;
    /** MPG123_ENC_SIGNED_16. */
    static final int ENC_SIGNED_16 = 0xD0;

    private static final AtomicLong nextHandle = new AtomicLong(1);
    private static final ConcurrentHashMap<Long, Stream> streams = new ConcurrentHashMap<>();

    @Implementation
    protected static void initLibrary() {
    }

    @Implementation
    protected long open(String path) {
        try {
            final FileStream stream = new FileStream(Files.readAllBytes(Paths.get(path)));
            if (stream.count() == 0) {
                return 0L;
            }
            return register(stream);
        } catch (IOException | RuntimeException e) {
            return 0L;
        }
    }

    @Implementation
    protected long openFeed() {
        return register(new FeedStream());
    }

    @Implementation
    protected void close(long handle) {
        streams.remove(handle);
    }

    @Implementation
    protected int getAudioConfig(long handle, Mpg123Decoder.AudioConfig out) {
        final Stream stream = streams.get(handle);
        final FrameHeader format = stream == null ? null : stream.format();
        if (format == null) {
            return ERR;
        }
        out.channels = format.channels;
        out.encoding = ENC_SIGNED_16;
        out.sampleRate = format.sampleRate;
        return OK;
    }

    @Implementation
    protected int getDuration(long handle) {
        final Stream stream = streams.get(handle);
        return stream instanceof FileStream ? ((FileStream) stream).count() : ERR;
    }

    @Implementation
    protected int getMaxOutBufferSize(long handle) {
        final Stream stream = streams.get(handle);
        final FrameHeader format = stream == null ? null : stream.format();
        return format == null ? 0 : format.pcmBytes();
    }

    @Implementation
    protected int getFrameInfo(long handle, Mpg123Decoder.FrameInfo out) {
        final Stream stream = streams.get(handle);
        if (!(stream instanceof FileStream)) {
            return ERR;
        }
        final FileStream file = (FileStream) stream;
        final FrameHeader header = file.headers.get(file.current >= 0 ? file.current : Math.min(file.next, file.count() - 1));
        header.fill(out);
        return OK;
    }

    @Implementation
    protected int frameByFrameNext(long handle, Mpg123Decoder.FrameInfo out) {
        final Stream stream = streams.get(handle);
        if (!(stream instanceof FileStream)) {
            return ERR;
        }
        final FileStream file = (FileStream) stream;
        if (file.next >= file.count()) {
            file.current = -1;
            return DONE;
        }
        final FrameHeader previous = file.current >= 0 ? file.headers.get(file.current) : file.format();
        file.current = file.next++;
        final FrameHeader header = file.headers.get(file.current);
        if (out != null) {
            header.fill(out);
        }
        return header.sameFormat(previous) ? OK : NEW_FORMAT;
    }

    @Implementation
    protected int readFrame(long handle, ByteBuffer out, Mpg123Decoder.FrameInfo info) {
        final Stream stream = streams.get(handle);
        if (!(stream instanceof FileStream)) {
            return ERR;
        }
        final FileStream file = (FileStream) stream;
        if (file.current < 0) {
            return DONE;
        }
        final FrameHeader header = file.headers.get(file.current);
        if (out.capacity() < header.size) {
            return BAD_BUFFER;
        }
        out.clear();
        out.put(file.data, file.offsets.get(file.current), header.size);
        out.flip();
        if (info != null) {
            header.fill(info);
        }
        return OK;
    }

    @Implementation
    protected int frameByFrameDecode(long handle, ByteBuffer out, Mpg123Decoder.Mpg123DecoderCallback cb) {
        final Stream stream = streams.get(handle);
        if (!(stream instanceof FileStream)) {
            return ERR;
        }
        final FileStream file = (FileStream) stream;
        if (file.current < 0) {
            return DONE;
        }
        final FrameHeader header = file.headers.get(file.current);
        if (out.capacity() < header.pcmBytes()) {
            return BAD_BUFFER;
        }
        try {
            return file.decode(file.current, out) ? OK : ERR;
        } catch (Exception e) {
            return ERR;
        }
    }

    @Implementation
    protected long seekFrame(long handle, long offset, int whence) {
        final Stream stream = streams.get(handle);
        if (!(stream instanceof FileStream)) {
            return ERR;
        }
        final FileStream file = (FileStream) stream;
        long target = whence == 1 ? file.next + offset : whence == 2 ? file.count() + offset : offset;
        target = Math.max(0, Math.min(file.count(), target));
        file.next = (int) target;
        file.current = -1;
        return target;
    }

    @Implementation
    protected long tellFrame(long handle) {
        final Stream stream = streams.get(handle);
        return stream instanceof FileStream ? ((FileStream) stream).next : ERR;
    }

    @Implementation
    protected int decodeBuffer2(long handle, ByteBuffer in, ByteBuffer out, Mpg123Decoder.Mpg123DecoderCallback cb) {
        final Stream stream = streams.get(handle);
        if (!(stream instanceof FeedStream)) {
            return ERR;
        }
        final FeedStream feed = (FeedStream) stream;
        int result = NEED_MORE;
        if (in != null && in.remaining() > 0) {
            final byte[] bytes = new byte[in.remaining()];
            in.get(bytes);
            feed.append(bytes);
        }
        if (feed.format == null && feed.findFormat()) {
            if (cb != null) {
                cb.onAudioInfo(feed.format.sampleRate, feed.format.channels, ENC_SIGNED_16, feed.format.pcmBytes());
            }
            result = NEW_FORMAT;
        }
        if (out != null) {
            out.clear();
            out.limit(0);
            if (feed.format != null && result != NEW_FORMAT) {
                try {
                    // Only one frame is decoded per call here. libmpg123's mpg123_decode keeps
                    // decoding while the output buffer has room, so it can deliver several frames
                    // at once.
                    result = feed.decodeNext(out);
                } catch (Exception e) {
                    return ERR;
                }
            }
        }
        return result;
    }

    private static long register(Stream stream) {
        final long handle = nextHandle.getAndIncrement();
        streams.put(handle, stream);
        return handle;
    }

    /** One MPEG audio frame header. */
    static final class FrameHeader {
        private static final int[][] BITRATES = {
                {0, 32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448},
                {0, 32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384},
                {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},
                {0, 32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256},
                {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}};
        private static final int[][] SAMPLE_RATES = {
                {11025, 12000, 8000}, null, {22050, 24000, 16000}, {44100, 48000, 32000}};

        int version;
        int layer;
        int bitrate;
        int sampleRate;
        int channels;
        int spf;
        int size;
        boolean crc;

        /** The header at data[off], or null when there is none. */
        static FrameHeader parse(byte[] data, int off, int end) {
            if (off + 4 > end) {
                return null;
            }
            final int b0 = data[off] & 0xff, b1 = data[off + 1] & 0xff, b2 = data[off + 2] & 0xff, b3 = data[off + 3] & 0xff;
            if (b0 != 0xff || (b1 & 0xe0) != 0xe0) {
                return null;
            }
            final int version = (b1 >> 3) & 3, layerBits = (b1 >> 1) & 3;
            final int bitrateIndex = b2 >> 4, rateIndex = (b2 >> 2) & 3;
            // Bitrate index 0 marks a free-format frame. libmpg123 decodes such frames, but here
            // the header is treated as missing, so a free-format file parses to no frames and open
            // returns 0.
            if (version == 1 || layerBits == 0 || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
                return null;
            }
            final FrameHeader h = new FrameHeader();
            h.version = version;
            h.layer = 4 - layerBits;
            h.crc = (b1 & 1) == 0;
            final int table = version == 3 ? h.layer - 1 : (h.layer == 1 ? 3 : 4);
            h.bitrate = BITRATES[table][bitrateIndex];
            h.sampleRate = SAMPLE_RATES[version][rateIndex];
            final int padding = (b2 >> 1) & 1;
            h.channels = (b3 >> 6) == 3 ? 1 : 2;
            if (h.layer == 1) {
                h.spf = 384;
                h.size = (12 * h.bitrate * 1000 / h.sampleRate + padding) * 4;
            } else if (h.layer == 2 || version == 3) {
                h.spf = 1152;
                h.size = 144 * h.bitrate * 1000 / h.sampleRate + padding;
            } else {
                h.spf = 576;
                h.size = 72 * h.bitrate * 1000 / h.sampleRate + padding;
            }
            return h;
        }

        int pcmBytes() {
            return spf * channels * 2;
        }

        boolean sameFormat(FrameHeader other) {
            return other == null || (other.sampleRate == sampleRate && other.channels == channels && other.spf == spf);
        }

        boolean sameStream(FrameHeader other) {
            return other.version == version && other.layer == layer && other.sampleRate == sampleRate;
        }

        void fill(Mpg123Decoder.FrameInfo info) {
            info.bitrate = bitrate;
            info.sampleRate = sampleRate;
            info.size = size;
            info.spf = spf;
            info.tpf = spf * 1000000L / sampleRate;
        }

        /** True for a Xing/Info/VBRI tag frame, which carries no audio. */
        boolean isTagFrame(byte[] data, int off) {
            if (layer != 3) {
                return false;
            }
            final int side = version == 3 ? (channels == 1 ? 17 : 32) : (channels == 1 ? 9 : 17);
            return matches(data, off + 4 + side, "Xing") || matches(data, off + 4 + side, "Info")
                    || matches(data, off + 36, "VBRI");
        }

        static boolean matches(byte[] data, int off, String tag) {
            if (off + tag.length() > data.length) {
                return false;
            }
            for (int i = 0; i < tag.length(); i++) {
                if (data[off + i] != tag.charAt(i)) {
                    return false;
                }
            }
            return true;
        }
    }

    /** Size of an ID3v2 tag at off (header, body and footer), 0 when there is none. */
    static int id3v2Size(byte[] data, int off, int end) {
        if (off + 10 > end || !FrameHeader.matches(data, off, "ID3")) {
            return 0;
        }
        final int size = ((data[off + 6] & 0x7f) << 21) | ((data[off + 7] & 0x7f) << 14)
                | ((data[off + 8] & 0x7f) << 7) | (data[off + 9] & 0x7f);
        return 10 + size + ((data[off + 5] & 0x10) != 0 ? 10 : 0);
    }

    /** An InputStream over the bytes queued for JLayer, one frame at a time. */
    static final class FrameQueue extends InputStream {
        private byte[] bytes = new byte[0];
        private int pos = 0;
        private int end = 0;

        void add(byte[] data, int off, int len) {
            if (end + len > bytes.length || pos > 0) {
                final byte[] grown = new byte[Math.max(end - pos + len, 2 * (end - pos))];
                System.arraycopy(bytes, pos, grown, 0, end - pos);
                bytes = grown;
                end -= pos;
                pos = 0;
            }
            System.arraycopy(data, off, bytes, end, len);
            end += len;
        }

        @Override
        public int read() {
            return pos < end ? bytes[pos++] & 0xff : -1;
        }

        @Override
        public int read(byte[] b, int off, int len) {
            if (pos >= end) {
                return -1;
            }
            final int n = Math.min(len, end - pos);
            System.arraycopy(bytes, pos, b, off, n);
            pos += n;
            return n;
        }
    }

    /** Decodes whole frames in order with JLayer, keeping its state (bit reservoir) between them. */
    static final class FrameDecoder {
        private FrameQueue queue;
        private Bitstream bitstream;
        private Decoder decoder;

        void reset() {
            queue = null;
            bitstream = null;
            decoder = null;
        }

        /** Decodes one frame; when out is null the samples are dropped (decoder warm-up). */
        void decode(byte[] data, int off, int len, ByteBuffer out) throws Exception {
            if (queue == null) {
                queue = new FrameQueue();
                queue.add(data, off, len);
                bitstream = new Bitstream(queue);
                decoder = new Decoder();
            } else {
                queue.add(data, off, len);
            }
            final Header header = bitstream.readFrame();
            if (header == null) {
                throw new IOException("no frame");
            }
            final SampleBuffer samples = (SampleBuffer) decoder.decodeFrame(header, bitstream);
            bitstream.closeFrame();
            if (out != null) {
                final short[] buffer = samples.getBuffer();
                final int count = samples.getBufferLength();
                final ByteBuffer target = out.duplicate().order(ByteOrder.nativeOrder());
                target.clear();
                for (int i = 0; i < count; i++) {
                    target.putShort(buffer[i]);
                }
                out.position(0);
                out.limit(count * 2);
            }
        }
    }

    abstract static class Stream {
        abstract FrameHeader format();
    }

    /** A whole MP3 file, split into its frames at open. */
    static final class FileStream extends Stream {
        final byte[] data;
        final ArrayList<Integer> offsets = new ArrayList<>();
        final ArrayList<FrameHeader> headers = new ArrayList<>();
        /** Frames parsed so far (the next frame's index), and the frame last parsed or -1. */
        int next = 0;
        int current = -1;
        private final FrameDecoder decoder = new FrameDecoder();
        private int decoderNext = -1;

        FileStream(byte[] data) {
            this.data = data;
            int end = data.length;
            if (end >= 128 && FrameHeader.matches(data, end - 128, "TAG")) {
                end -= 128;
            }
            int pos = id3v2Size(data, 0, end);
            FrameHeader first = null;
            while (pos + 4 <= end) {
                final FrameHeader header = FrameHeader.parse(data, pos, end);
                // A header counts when the next frame follows it (or the data ends there), and
                // after the first frame only one of the same stream does.
                if (header == null || pos + header.size > end || (first != null && !header.sameStream(first))
                        || !followedByFrame(data, pos + header.size, end, header)) {
                    pos++;
                    continue;
                }
                if (first == null) {
                    first = header;
                    if (header.isTagFrame(data, pos)) {
                        pos += header.size;
                        continue;
                    }
                }
                offsets.add(pos);
                headers.add(header);
                pos += header.size;
            }
        }

        private static boolean followedByFrame(byte[] data, int pos, int end, FrameHeader header) {
            if (pos + 4 > end || FrameHeader.matches(data, pos, "TAG") || FrameHeader.matches(data, pos, "APETAGEX")) {
                return true;
            }
            final FrameHeader following = FrameHeader.parse(data, pos, end);
            return following != null && following.sameStream(header);
        }

        int count() {
            return headers.size();
        }

        @Override
        FrameHeader format() {
            return headers.isEmpty() ? null : headers.get(0);
        }

        /** Decodes frame index into out; after a seek the frame before it warms the decoder up. */
        boolean decode(int index, ByteBuffer out) throws Exception {
            if (index != decoderNext) {
                decoder.reset();
                if (index > 0) {
                    decoder.decode(data, offsets.get(index - 1), headers.get(index - 1).size, null);
                }
            }
            decoder.decode(data, offsets.get(index), headers.get(index).size, out);
            decoderNext = index + 1;
            return true;
        }
    }

    /** Feed mode: bytes arrive in pieces, frames are decoded as they become whole. */
    static final class FeedStream extends Stream {
        private byte[] bytes = new byte[0];
        private int pos = 0;
        private int end = 0;
        FrameHeader format;
        private final FrameDecoder decoder = new FrameDecoder();

        void append(byte[] data) {
            if (end + data.length > bytes.length) {
                final byte[] grown = new byte[Math.max(end - pos + data.length, 2 * (end - pos)) + 4096];
                System.arraycopy(bytes, pos, grown, 0, end - pos);
                bytes = grown;
                end -= pos;
                pos = 0;
            }
            System.arraycopy(data, 0, bytes, end, data.length);
            end += data.length;
        }

        @Override
        FrameHeader format() {
            return format;
        }

        /** Finds the first whole frame; true once the format is known. */
        boolean findFormat() {
            if (pos == 0 && end >= 10 && FrameHeader.matches(bytes, 0, "ID3")) {
                final int tag = id3v2Size(bytes, 0, end);
                if (tag > end) {
                    return false;
                }
                pos = tag;
            }
            while (pos + 4 <= end) {
                final FrameHeader header = FrameHeader.parse(bytes, pos, end);
                if (header == null) {
                    pos++;
                    continue;
                }
                if (pos + header.size > end) {
                    return false;
                }
                if (header.isTagFrame(bytes, pos)) {
                    pos += header.size;
                    continue;
                }
                format = header;
                return true;
            }
            return false;
        }

        /** Decodes the next whole frame into out: OK, NEED_MORE or BAD_BUFFER. */
        int decodeNext(ByteBuffer out) throws Exception {
            while (pos + 4 <= end) {
                final FrameHeader header = FrameHeader.parse(bytes, pos, end);
                if (header == null || !header.sameStream(format)) {
                    pos++;
                    continue;
                }
                if (pos + header.size > end) {
                    return NEED_MORE;
                }
                // An output buffer smaller than one frame gives BAD_BUFFER here. libmpg123's
                // mpg123_decode instead hands over as much as fits and keeps the rest for the next
                // call.
                if (out.capacity() < header.pcmBytes()) {
                    return BAD_BUFFER;
                }
                decoder.decode(bytes, pos, header.size, out);
                pos += header.size;
                return OK;
            }
            return NEED_MORE;
        }
    }
}
