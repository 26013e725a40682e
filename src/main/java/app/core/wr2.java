/*
 * Holds a flag, a string, two ints and a long, and writes them to a Parcel as numbered fields 1 to
 * 5, with a22(26) as the creator. The constructor does not store the two ints as given but as
 * pb1.u(i) - 1 and hz1.G(j) - 1.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

public final class wr2 extends c0 {
    public static final Parcelable.Creator<wr2> CREATOR = new a22(26);
    public final boolean k;
    public final String l;
    public final int m;
    public final int n;
    public final long o;

    public wr2(int i, int j, long o, String l, boolean k) {
        this.k = k;
        this.l = l;
        this.m = pb1.u(i) - 1;
        this.n = hz1.G(j) - 1;
        this.o = o;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // Field numbers and order here must match what the creator reads back. The block opened by
        // L is closed by M with the position L returned, and each int field is preceded by K with
        // 4 and the long with 8.
        int start = z42.L(parcel, 20293);
        z42.K(parcel, 1, 4);
        parcel.writeInt(this.k ? 1 : 0);
        z42.G(parcel, 2, this.l);
        z42.K(parcel, 3, 4);
        parcel.writeInt(this.m);
        z42.K(parcel, 4, 4);
        parcel.writeInt(this.n);
        z42.K(parcel, 5, 8);
        parcel.writeLong(this.o);
        z42.M(parcel, start);
    }
}
