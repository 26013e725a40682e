package com.alvomex.media;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the phone's MediaMetadataRetriever: setDataSource reads the file that it is given
 * with Debian's ffprobe (MediaProbe); extractMetadata answers that file's MIME type, track count,
 * duration, audio and video presence and sample rate. No frames are decoded.
 */
@Implements(MediaMetadataRetriever.class)
public class ShadowProbedMetadataRetriever {
    private MediaProbe probe;

    @Implementation
    protected void setDataSource(Context context, Uri uri) {
        try {
            probe = MediaProbe.of(context, uri);
        } catch (IOException e) {
            // as Android's retriever reports an unreadable source
            throw new IllegalArgumentException(e);
        }
    }

    @Implementation
    protected String extractMetadata(int keyCode) {
        int audio = probe.find("audio");
        switch (keyCode) {
            case MediaMetadataRetriever.METADATA_KEY_MIMETYPE:
                return probe.containerMime();
            case MediaMetadataRetriever.METADATA_KEY_NUM_TRACKS:
                return String.valueOf(probe.streams());
            case MediaMetadataRetriever.METADATA_KEY_DURATION:
                return String.valueOf(probe.durationUs() / 1000);
            case MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO:
                return audio >= 0 ? "yes" : null;
            case MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO:
                return probe.find("video") >= 0 ? "yes" : null;
            case MediaMetadataRetriever.METADATA_KEY_SAMPLERATE:
                return audio >= 0 ? probe.stream(audio, "sample_rate") : null;
            // Every other key, such as the title, bitrate or video size, gives null here even when
            // the file holds it, where Android's retriever answers what it finds.
            default:
                return null;
        }
    }
}
