/*
 * Describes a media source: where it lives (uri and/or file), its container and codec MIME types,
 * track count, channels, sample rate and duration. toString renders every field on its own line
 * and probes the file's read/write access at call time. writeToParcel flattens only the
 * string-valued fields, and the creator supplied through ParcelCreator rebuilds the object.
 */
package app.core;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

public final class MediaSourceInfo implements Parcelable {
    public static final Parcelable.Creator<MediaSourceInfo> CREATOR = new ParcelCreator(21);
    public String codecMime;
    public int channels;
    public String containerMime;
    public File file;
    public long duration;
    public int numTracks;
    public int sampleRate;
    public Uri uri;

    @Override
    final public int describeContents() {
        return 0;
    }

    @Override
    final public String toString() {
        // The file access tag reflects the filesystem when toString runs, not when the object was
        // built.
        File file;
        String str;
        StringBuilder sb = new StringBuilder();
        sb.append("{\nuri: ");
        sb.append(this.uri);
        sb.append("\nfile: ");
        sb.append(this.file);
        file = this.file;
        // An existing file readable but not writable gives " [+r-w]"; a null or missing file gives
        // " [n/a]".
        if (file != null && file.exists()) {
            StringBuilder sb2 = new StringBuilder(" [");
            sb2.append(file.canRead() ? "+r" : "-r");
            sb2.append(file.canWrite() ? "+w" : "-w");
            sb2.append("]");
            str = sb2.toString();
        } else {
            str = " [n/a]";
        }
        sb.append(str);
        sb.append("\ncontainerMime: ");
        sb.append(this.containerMime);
        sb.append("\ncodecMime: ");
        sb.append(this.codecMime);
        sb.append("\nnumTracks: ");
        sb.append(this.numTracks);
        sb.append("\nchannels: ");
        sb.append(this.channels);
        sb.append("\nrate: ");
        sb.append(this.sampleRate);
        sb.append("\nduration: ");
        sb.append(this.duration);
        sb.append("\n}");
        return sb.toString();
    }

    @Override
    final public void writeToParcel(Parcel parcel, int i) {
        Uri uri2 = this.uri;
        String str = null;
        parcel.writeString(uri2 == null ? null : uri2.toString());
        File file = this.file;
        if (file != null) {
            str = file.getAbsolutePath();
        }
        parcel.writeString(str);
        parcel.writeString(this.containerMime);
        parcel.writeString(this.codecMime);
    }
}
