package com.alvomex.media;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.PersistableBundle;

import java.io.IOException;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the phone's MediaExtractor: setDataSource reads the file that it is given with
 * Debian's ffprobe (MediaProbe); getTrackCount, getTrackFormat (MIME type, sample rate, channels,
 * duration) and getMetrics (container MIME type, track count) describe that file. Samples are
 * not read.
 */
@Implements(MediaExtractor.class)
public class ShadowProbedMediaExtractor {
    private MediaProbe probe;

    /**
     * Only this overload probes: a source given by path or file descriptor leaves probe null, so
     * the track queries below throw NullPointerException.
     */
    @Implementation
    protected void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        probe = MediaProbe.of(context, uri);
    }

    @Implementation
    protected int getTrackCount() {
        return probe.streams();
    }

    @Implementation
    protected MediaFormat getTrackFormat(int index) {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, probe.codecMime(index));
        // A video track gets no width or height here, where Android's MediaExtractor sets both
        // keys.
        if ("audio".equals(probe.stream(index, "codec_type"))) {
            format.setInteger(MediaFormat.KEY_SAMPLE_RATE, Integer.parseInt(probe.stream(index, "sample_rate")));
            format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, Integer.parseInt(probe.stream(index, "channels")));
        }
        format.setLong(MediaFormat.KEY_DURATION, probe.durationUs(index));
        return format;
    }

    @Implementation
    protected PersistableBundle getMetrics() {
        PersistableBundle metrics = new PersistableBundle();
        metrics.putString(MediaExtractor.MetricsConstants.MIME_TYPE, probe.containerMime());
        metrics.putInt(MediaExtractor.MetricsConstants.TRACKS, probe.streams());
        return metrics;
    }
}
