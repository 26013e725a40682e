/*
 * Collects details for an audio Uri and makes sure a readable local file exists for it. It first
 * looks for a filesystem path, then reads the first audio track's format with MediaExtractor, then
 * overwrites the container type, track count and duration with values from MediaMetadataRetriever.
 * Paths that do not come from the media provider are sent to the media scanner. When no readable
 * file was found, the content is copied into app storage. All of this work blocks the calling
 * thread.
 */
package app.core;

import android.app.Application;
import android.content.ContentResolver;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Objects;

public class MediaInfoViewModel extends AndroidViewModel
{
    public final MutableLiveData<EventWrapper> importState;

    public MediaInfoViewModel(Application app) {
        super(app);
        importState = new MutableLiveData<>();
    }

    @Override
    public final void onCleared() {
    }

    /**
     * Failures while finding a path are logged and leave the path null; failures from the
     * extractor, the retriever or the copy propagate to the caller.
     */
    public final MediaSourceInfo resolveMediaInfo(Uri u) throws IOException {
        Application app = getApplication();
        String path;
        try {
            path = BitmapAllocator.getPath(app, u);
        } catch (Exception e) {
            Logger.report(e);
            path = null;
        }

        if (path == null) {
            // Fall back to the path behind the file descriptor, mapped to a readable location if needed.
            ContentResolver resolver = app.getContentResolver();
            // The descriptor is closed on leaving this block; a null descriptor leaves the path
            // null.
            try (ParcelFileDescriptor descriptor = resolver.openFileDescriptor(u, "r")) {
                path = descriptor == null ? null : FdUtils.getPath(descriptor);
                if (path != null) {
                    // Readability is checked on the canonical file, while the remapping below
                    // edits the original path string.
                    File canonicalFile = new File(path).getCanonicalFile();
                    if (!canonicalFile.canRead()) {
                        boolean remapped = false;
                        ArrayList volumes = new StorageVolumeLister(app).listVolumes();
                        // Only volumes whose own path lies outside /mnt/ can serve as the new
                        // root, and the first volume whose key appears in the path wins.
                        if (canonicalFile.getAbsolutePath().startsWith("/mnt/")) {
                            int count = volumes.size();
                            for (int i = 0; i < count; i++) {
                                StorageVolumeWrapper volume = (StorageVolumeWrapper) volumes.get(i);
                                String volumePath = volume.getPath();
                                String key = volume.getUuid();
                                if (volumePath.startsWith("/mnt/")) {
                                    continue;
                                }
                                if (key == null) {
                                    // Without a UUID, the key is the volume path after its first 8
                                    // characters: /storage/emulated/0 gives /emulated/0, so
                                    // /mnt/user/0/emulated/0/Music/a.mp3 becomes
                                    // /storage/emulated/0/Music/a.mp3. A volume path shorter than
                                    // 8 characters throws, and the catch below then leaves the
                                    // path null.
                                    key = volumePath.substring(8);
                                }
                                if (key != null && path.contains(key)) {
                                    path = volumePath + path.substring(path.indexOf(key) + key.length());
                                    remapped = true;
                                    break;
                                }
                            }
                        }
                        // Example: /data/media/0/Music/a.mp3 loses its first 13 characters,
                        // leaving /Music/a.mp3, which is then resolved under the external storage
                        // directory.
                        if (!remapped && canonicalFile.getAbsolutePath().startsWith("/data/media/")) {
                            File externalStorageDirectory = Environment.getExternalStorageDirectory();
                            path = new File(externalStorageDirectory, path.substring(13)).getAbsolutePath();
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure here leaves no path, and the method goes on with the Uri alone.
                Logger.report(e);
                path = null;
            }
        }

        File f = null;
        if (path != null) {
            f = new File(path);
        }

        MediaSourceInfo info = new MediaSourceInfo();
        info.containerMime = null;
        info.codecMime = null;
        info.numTracks = 0;
        info.channels = 0;
        info.sampleRate = 0;
        info.duration = 0L;
        info.uri = u;
        info.file = f;
        String sizeValue = BitmapAllocator.queryString(app, u, "_size");
        if (!TextUtils.isEmpty(sizeValue)) {
            Long.parseLong(sizeValue);
        }

        MediaExtractor me = new MediaExtractor();

        try {
            // If the source cannot be opened, this throws; the finally block still releases the
            // extractor.
            me.setDataSource(app, u, null);
            // Container metrics exist only from API 26; on older versions the container type comes
            // from the retriever step alone.
            if (Build.VERSION.SDK_INT >= 26) {
                info.containerMime = me.getMetrics().getString("android.media.mediaextractor.mime");
            }

            info.numTracks = me.getTrackCount();
            if (info.numTracks > 0) {
                // Only the first track whose MIME type starts with audio/ is used; any key it
                // lacks keeps its default.
                for(int i = 0; i < info.numTracks; ++i) {
                    MediaFormat fmt = me.getTrackFormat(i);
                    String mime = fmt.getString("mime");
                    if (mime != null && mime.startsWith("audio/")) {
                        info.codecMime = mime;
                        if (fmt.containsKey("channel-count")) {
                            info.channels = fmt.getInteger("channel-count");
                        }

                        if (fmt.containsKey("sample-rate")) {
                            info.sampleRate = fmt.getInteger("sample-rate");
                        }

                        if (fmt.containsKey("durationUs")) {
                            // Converts microseconds to milliseconds, so 183500000 becomes 183500.
                            info.duration = fmt.getLong("durationUs") / 1000L;
                        }
                        break;
                    }
                }
            }
        } finally {
            me.release();
        }

        MediaMetadataRetriever mr = new MediaMetadataRetriever();
        try {
            mr.setDataSource(app, info.uri);
            String mimeType = mr.extractMetadata(12);
            mr.extractMetadata(16);
            String nt = mr.extractMetadata(10);
            String dr = mr.extractMetadata(9);
            // A value that is not numeric throws NumberFormatException after the retriever is
            // released.
            int numTracks = nt != null ? Integer.parseInt(nt) : 0;
            long duration = dr != null ? Long.parseLong(dr) : 0L;

            // These values replace the extractor's results without any check, so a missing value
            // gives a null type, 0 tracks or a duration of 0.
            info.containerMime = mimeType;
            info.numTracks = numTracks;
            info.duration = duration;
        } finally {
            mr.release();
        }

        // Scanning runs asynchronously; it is skipped when no path was found and when the Uri's
        // authority is media or the media documents provider.
        if (f != null && !"media".equalsIgnoreCase(u.getAuthority())
                && !"com.android.providers.media.documents".equals(u.getAuthority())) {
            MediaScannerConnection.scanFile(app, new String[]{f.getAbsolutePath()}, null,
                    new MediaScanListener()
            );
        }

        // When the file cannot be read directly, copy the content to a local file.
        if (f == null || !f.canRead()) {
            String displayName = BitmapAllocator.getDisplayName(app, info.uri);
            if (displayName != null) {
                // Keep only the last path segment of the reported name.
                displayName = new File(displayName).getName();
                // A name of . or .. is rejected, so the copy cannot be named after the directory
                // itself or its parent.
                if (".".equals(displayName) || "..".equals(displayName)) {
                    displayName = null;
                }
            }
            if (!TextUtils.isEmpty(displayName)) {
                // Append an extension when the name has no usable one.
                if (!MimeTypeMap.getFileExtensionFromUrl(Uri.encode(displayName)).toLowerCase().matches("^[a-zA-Z0-9_-]+$")) {
                    displayName = displayName + "." + MimeExtensions.getAudioExtension(info.codecMime);
                }
            } else {
                // The millisecond timestamp makes generated names differ between calls made at
                // different times.
                displayName = "audiotrack-" + System.currentTimeMillis() + "." + MimeExtensions.getAudioExtension(info.codecMime);
            }
            File dir;
            // Only content whose container and codec are both audio/mpeg goes into ImportedMedia
            // under the StorageManager2 directory; everything else goes to the external cache
            // directory.
            if ("audio/mpeg".equals(info.containerMime) && "audio/mpeg".equals(info.codecMime)) {
                File audiobox = StorageManager2.getInstance(app).getStorageDir();
                dir = new File(audiobox, "ImportedMedia");
            } else {
                dir = app.getExternalCacheDir();
            }
            f = new File(dir, displayName);

            Uri u2 = info.uri;

            try (InputStream is = app.getContentResolver().openInputStream(u2)) {
                // A null stream from the resolver fails here with NullPointerException.
                Objects.requireNonNull(is);
                File parent = f.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }

                try (final FileOutputStream os = new FileOutputStream(f)) {
                    byte[] buf = new byte[8192];

                    int len;
                    while((len = is.read(buf)) > 0) {
                        os.write(buf, 0, len);
                    }
                }
            }

            // The result now points at the copy, while uri still refers to the original content.
            info.file = f;
        }

        return info;
    }
}
