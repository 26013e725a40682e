/*
 * Parcelable record of one full-span item: its position, gap direction, unwanted-gap flag and
 * per-span gaps. CREATOR comes from IndexedCreator(22), and writeToParcel fixes the field order
 * that any reader must follow.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public final class FullSpanItem implements Parcelable {

    public static final Creator<FullSpanItem> CREATOR = new IndexedCreator(22);

    public int position;
    public int gapDirection;
    public boolean hasUnwantedGapAfter;
    public int[] gapPerSpan;

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final String toString() {
        return "FullSpanItem{"
                + "mPosition=" + position
                + ", mGapDir=" + gapDirection
                + ", mHasUnwantedGapAfter=" + hasUnwantedGapAfter
                + ", mGapPerSpan=" + Arrays.toString(gapPerSpan)
                + '}';
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(position);
        dest.writeInt(gapDirection);
        // The boolean goes out as an int, 1 for true and 0 for false.
        dest.writeInt(hasUnwantedGapAfter ? 1 : 0);
        // A null or an empty gapPerSpan is written as a lone 0 count, so both read back the same
        // way. Otherwise the count goes out before the array.
        if (gapPerSpan != null && gapPerSpan.length > 0) {
            dest.writeInt(gapPerSpan.length);
            dest.writeIntArray(gapPerSpan);
        } else {
            dest.writeInt(0);
        }
    }

}
