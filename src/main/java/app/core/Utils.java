/*
 * Static FFmpeg argument arrays with no input or output of their own; callers splice them between
 * the paths. The scale filter rounds each dimension down to an even number, because 4:2:0 chroma
 * needs even sizes. For example, 1281×721 becomes 1280×720.
 */
package app.core;

/**
 * FFmpeg option presets that Transcoder places between the input and the output file.
 */
public final class Utils {
    /**
     * Export of a project (AVI of JPEG frames with MP3 sound) to an MP4 that common players read:
     * every frame kept as recorded, H.264 in 4:2:0 with even frame sizes, AAC sound, index at the
     * front.
     */
    public static final String[] transcodeOptions = {
            "-fps_mode", "passthrough", "-vf", "scale=trunc(iw/2)*2:trunc(ih/2)*2",
            "-c:v", "libx264", "-preset", "veryfast",
            "-pix_fmt", "yuv420p", "-c:a", "aac", "-b:a", "128k", "-movflags", "+faststart"
    };

    /** Audio import: the first audio stream as MP3, the form the recorder copies into projects. */
    public static final String[] MP3_FORMAT = {"-vn", "-c:a", "libmp3lame", "-q:a", "2"};

    /** Soundtrack decode: the first audio stream as 16-bit PCM WAV, the form SoundTouch reads. */
    public static final String[] WAV_FORMAT = {"-vn", "-c:a", "pcm_s16le"};

    private Utils() {
    }
}
