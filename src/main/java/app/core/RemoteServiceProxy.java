/*
 * Client-side Binder proxy for ServiceInterface that sends a string array through the binder
 * field, which must be set before any call.
 */
package app.core;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class RemoteServiceProxy implements ServiceInterface {
    public IBinder binder;

    @Override
    public final IBinder asBinder() {
        return this.binder;
    }

    @Override
    public final void sendStringArray(String[] strArr) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        try {
            obtain.writeInterfaceToken(ServiceInterface.DESCRIPTOR);
            obtain.writeStringArray(strArr);
            // This uses transaction code 1 with flag 1 (FLAG_ONEWAY) and no reply parcel, so the
            // call returns without waiting. The finally block recycles the request parcel either
            // way.
            this.binder.transact(1, obtain, null, 1);
        } finally {
            obtain.recycle();
        }
    }
}
