/*
 * Parcelable holding a string list and a list of TypedItem objects; the constructor rebuilds it
 * from a Parcel and writeToParcel writes it back.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class TypedListBundle implements Parcelable {
    public static final Parcelable.Creator<TypedListBundle> CREATOR = new TypedListBundleCreator(3);
    public final ArrayList strings;
    public final ArrayList typedItems;

    /**
     * Fields are read in the same order writeToParcel writes them, strings first and then typed
     * items. Swapping either side would misread the parcel.
     */
    public TypedListBundle(Parcel parcel) {
        this.strings = parcel.createStringArrayList();
        this.typedItems = parcel.createTypedArrayList(TypedItem.CREATOR);
    }

    @Override
    public final int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeStringList(this.strings);
        parcel.writeTypedList(this.typedItems);
    }
}
