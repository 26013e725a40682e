/*
 * Parcels a saved state made of a type, a level, optional int arrays sized by count and size,
 * three flags and a list. writeToParcel emits these in a fixed order, and the reader behind
 * ParcelCreator has to consume them the same way.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class SavedState implements Parcelable {
    public static final Parcelable.Creator<SavedState> CREATOR = new ParcelCreator(23);
    public int count;
    public boolean flagA;
    public boolean flagB;
    public boolean flagC;
    public int[] indices;
    public ArrayList items;
    public int level;
    public int size;
    public int[] sizes;
    public int type;

    @Override
    final public int describeContents() {
        return 0;
    }

    @Override
    final public void writeToParcel(Parcel parcel, int i) {
        // The order is type, level, count, indices, size, sizes, the three flags, then items.
        parcel.writeInt(this.type);
        parcel.writeInt(this.level);
        parcel.writeInt(this.count);
        int i2 = this.count;
        // The indices array is written only when count is positive, so a reader must check count
        // before reading an array; a count of 0 or less means no array follows.
        if (i2 > 0) {
            parcel.writeIntArray(this.indices);
        }
        parcel.writeInt(this.size);
        // Same rule for sizes: the array appears only when size is positive.
        if (this.size > 0) {
            parcel.writeIntArray(this.sizes);
        }
        // Each boolean is stored as an int, 1 for true and 0 for false.
        parcel.writeInt(this.flagA ? 1 : 0);
        parcel.writeInt(this.flagB ? 1 : 0);
        parcel.writeInt(this.flagC ? 1 : 0);
        // The list goes last, after all fixed-width values.
        parcel.writeList(this.items);
    }
}
