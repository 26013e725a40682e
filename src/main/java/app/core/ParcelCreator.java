/*
 * Rebuilds a MediaSourceInfo by reading four strings in the writer's order and turning the first
 * two back into a Uri and a File.
 */
package app.core;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * Parcelable.Creator of MediaSourceInfo (kind 21): reads what writeToParcel writes, in the same
 * order (uri, file path, containerMime, codecMime).
 */
public final class ParcelCreator implements Parcelable.Creator<MediaSourceInfo> {
    public final int kind;

    public ParcelCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public MediaSourceInfo createFromParcel(Parcel parcel) {
        MediaSourceInfo info = new MediaSourceInfo();
        String uri = parcel.readString();
        String path = parcel.readString();
        // Null strings stay null instead of becoming a Uri or File. If the reads fall out of the
        // writer's order, every later field shifts.
        info.uri = uri == null ? null : Uri.parse(uri);
        info.file = path == null ? null : new File(path);
        info.containerMime = parcel.readString();
        info.codecMime = parcel.readString();
        return info;
    }

    @Override
    public MediaSourceInfo[] newArray(int size) {
        return new MediaSourceInfo[size];
    }
}
