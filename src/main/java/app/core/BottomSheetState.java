/*
 * Copies a bottom sheet behaviour's peek height, state, hideable, skip-collapsed and
 * fit-to-contents settings into a parcelable saved state, and rebuilds them from a parcel. The
 * parcel constructor must read the fields in the order writeToParcel writes them: peek height,
 * state, then the three booleans stored as 1 or 0.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.AbsSavedState;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class BottomSheetState extends BaseSavedState {

	public static final Parcelable.Creator<BottomSheetState> CREATOR = new SavedStateCreator(1);
	public final int peekHeight;
	public final boolean hideable;
	public final boolean skipCollapsed;
	public final int state;
	public final boolean fitToContents;

	@Override
	public final void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeInt(this.peekHeight);
		out.writeInt(this.state);
		out.writeInt(this.hideable ? 1 : 0);
		out.writeInt(this.skipCollapsed ? 1 : 0);
		out.writeInt(this.fitToContents ? 1 : 0);
	}

	public BottomSheetState(BottomSheetBehavior<?> behaviour) {
		// Passing the empty superstate means no parent view state is chained into this object.
		super(AbsSavedState.EMPTY_STATE);
		this.peekHeight = behaviour.y;
		this.state = behaviour.d;
		this.hideable = behaviour.b;
		this.skipCollapsed = behaviour.v;
		this.fitToContents = behaviour.w;
	}

	public BottomSheetState(Parcel parcel, ClassLoader loader) {
		super(parcel, loader);
		this.peekHeight = parcel.readInt();
		this.state = parcel.readInt();
		// Any stored value other than 1 reads back as false.
		this.hideable = parcel.readInt() == 1;
		this.skipCollapsed = parcel.readInt() == 1;
		this.fitToContents = parcel.readInt() == 1;
	}
}
