/*
 * Saved state that carries a SparseArray of Parcelables after the base class state. writeToParcel
 * writes the count, then the keys as an int array, then the values as a Parcelable array; the
 * Parcel constructor reads them back in that order and rebuilds the array.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

public final class SparseParcelableState extends SavedStateBase {

    public static final Parcelable.Creator<SparseParcelableState> CREATOR = new SavedStateCreator(3);

    public SparseArray sparseParcelables;



    public SparseParcelableState(Parcelable parcelable) {
        super(parcelable);
    }

    /**
     * A null array is written with size 0, so it comes back as an empty SparseArray rather than
     * null.
     */
    public SparseParcelableState(Parcel parcel, ClassLoader classLoader) {
        super(parcel, classLoader);
        int size = parcel.readInt();
        int[] keys = new int[size];
        parcel.readIntArray(keys);
        Parcelable[] parcelables = parcel.readParcelableArray(classLoader);
        SparseArray sparseArray = new SparseArray<Parcelable>(size);
        for (int i = 0; i < size; i++) {
            // Keys were written in keyAt order, which is ascending, so each append lands at the
            // end.
            sparseArray.append(keys[i], parcelables[i]);
        }
        this.sparseParcelables = sparseArray;
    }

    
	@Override
    public final void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        SparseArray sparseParcelables = this.sparseParcelables;
        // Keys and values are split into two parallel arrays of equal length, matched by index on
        // read.
        int size = sparseParcelables != null ? sparseParcelables.size() : 0;
        parcel.writeInt(size);
        int[] keys = new int[size];
        Parcelable[] parcelables = new Parcelable[size];
        for (int i = 0; i < size; i++) {
            keys[i] = sparseParcelables.keyAt(i);
            parcelables[i] = (Parcelable) sparseParcelables.valueAt(i);
        }
        parcel.writeIntArray(keys);
        parcel.writeParcelableArray(parcelables, flags);
    }

}
