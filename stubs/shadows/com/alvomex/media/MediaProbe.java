package com.alvomex.media;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the phone's media parsers behind the media framework's stand-ins
 * (ShadowProbedMediaExtractor, ShadowProbedMetadataRetriever, ShadowRealTimeMediaPlayer): Debian's
 * ffprobe reads the file and answers its container, each stream's codec, sample rate, channels
 * and duration, with the MIME types that Android's media framework uses.
 */
final class MediaProbe {
    private static final Map<String, String> CONTAINERS = Map.of("mp3", "audio/mpeg", "wav", "audio/x-wav",
            "ogg", "application/ogg", "flac", "audio/flac", "aac", "audio/aac-adts", "amr", "audio/3gpp",
            "mov,mp4,m4a,3gp,3g2,mj2", "audio/mp4");
    private static final Map<String, String> CODECS = Map.of("mp3", "audio/mpeg", "aac", "audio/mp4a-latm",
            "vorbis", "audio/vorbis", "opus", "audio/opus", "flac", "audio/flac", "amr_nb", "audio/3gpp",
            "amr_wb", "audio/amr-wb", "h264", "video/avc", "hevc", "video/hevc", "mpeg4", "video/mp4v-es");

    /** ffprobe's flat output, e.g. "format.format_name" or "streams.stream.0.sample_rate". */
    private final Map<String, String> fields = new HashMap<>();

    /** Reads the file at path; IOException when ffprobe can't. */
    MediaProbe(String path) throws IOException {
        Process process = new ProcessBuilder("ffprobe", "-v", "error", "-of", "flat", "-show_entries",
                "format=format_name,duration:stream=codec_type,codec_name,sample_rate,channels,duration", path)
                .redirectInput(new File("/dev/null"))
                .redirectError(ProcessBuilder.Redirect.INHERIT)
                .start();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int eq = line.indexOf('=');
                fields.put(line.substring(0, eq), line.substring(eq + 1).replace("\"", ""));
            }
        }
        try {
            if (process.waitFor() != 0 || !fields.containsKey("format.format_name")) {
                throw new IOException("ffprobe can't read " + path);
            }
        } catch (InterruptedException e) {
            throw new InterruptedIOException();
        }
    }

    /** Reads the file that the content resolver opens for uri. */
    static MediaProbe of(Context context, Uri uri) throws IOException {
        try (ParcelFileDescriptor fd = context.getContentResolver().openFileDescriptor(uri, "r")) {
            return new MediaProbe(Files.readSymbolicLink(Paths.get("/proc/self/fd/" + fd.getFd())).toString());
        }
    }

    int streams() {
        int n = 0;
        while (fields.containsKey("streams.stream." + n + ".codec_type")) {
            n++;
        }
        return n;
    }

    /** The stream's field, e.g. "codec_type" or "sample_rate". */
    String stream(int index, String field) {
        return fields.get("streams.stream." + index + "." + field);
    }

    /** The first stream of type ("audio", "video"), or -1. */
    int find(String type) {
        for (int i = 0; i < streams(); i++) {
            if (type.equals(stream(i, "codec_type"))) {
                return i;
            }
        }
        return -1;
    }

    String containerMime() {
        // Containers outside this table, such as Matroska or WebM, give null here, where Android's
        // extractors name them.
        String mime = CONTAINERS.get(fields.get("format.format_name"));
        return "audio/mp4".equals(mime) && find("video") >= 0 ? "video/mp4" : mime;
    }

    String codecMime(int index) {
        String codec = stream(index, "codec_name");
        // A codec outside the table is named from its type and ffprobe's name, so VP9 gives
        // "video/vp9", where Android's MediaFormat uses "video/x-vnd.on2.vp9".
        return codec.startsWith("pcm_") ? "audio/raw" : CODECS.getOrDefault(codec, stream(index, "codec_type") + "/" + codec);
    }

    long durationUs() {
        return number(fields.get("format.duration"), 1e6);
    }

    /** The stream's duration, or the file's where the stream has none. */
    long durationUs(int index) {
        long us = number(stream(index, "duration"), 1e6);
        return us > 0 ? us : durationUs();
    }

    /** value (ffprobe's decimal, or "N/A") times scale; 0 for none. */
    static long number(String value, double scale) {
        return value == null || value.equals("N/A") ? 0 : Math.round(Double.parseDouble(value) * scale);
    }
}
