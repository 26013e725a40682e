/*
 * Runs a Transcoder to turn sourcePath into a WAV at destPath and maps its exit status to a
 * result: the path on success, or an exception.
 */
package app.core;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;

/**
 * Decodes a soundtrack to a 16-bit PCM WAV file through FFmpeg; the result is the WAV's path.
 */
public final class DecodeRequest implements Callable<Object> {
    public final String sourcePath;
    public final String destPath;

    public DecodeRequest(String sourcePath, String destPath) {
        this.sourcePath = sourcePath;
        this.destPath = destPath;
    }

    @Override
    public Object call() throws IOException {
        int status = new Transcoder(sourcePath, destPath, Utils.WAV_FORMAT, null, true).call();
        // Status 255 becomes a CancellationException rather than an IOException, so a caller can
        // tell it apart from a failure.
        if (status == 255) {
            throw new CancellationException();
        }
        if (status != 0) {
            // Any other non-zero status is a failure; for example, status 1 gives "Decoding
            // song.m4a failed [1]".
            throw new IOException("Decoding " + sourcePath + " failed [" + status + "]");
        }
        return destPath;
    }
}
