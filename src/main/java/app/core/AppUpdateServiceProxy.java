/*
 * Client-side proxy that sends app-update requests across a Binder to a remote IAppUpdateService.
 * Each method writes the interface token, the package name, a bundle and a callback binder into a
 * pooled Parcel. It sends the parcel as a one-way transaction and recycles it in a finally block,
 * so recycling happens even when transact throws. Results come back later through the callback,
 * not through a reply parcel.
 */
package app.core;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public final class AppUpdateServiceProxy implements CallbackService, IInterface {
    public final IBinder remote;

    public AppUpdateServiceProxy(IBinder iBinder) {
        this.remote = iBinder;
    }

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }

    @Override
    public final void completeUpdate(String packageName, Bundle bundle, AppUpdateInstallCallback resultCallback) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        obtain.writeInterfaceToken("com.google.android.play.core.appupdate.protocol.IAppUpdateService");
        obtain.writeString(packageName);
        int flag = ParcelFlags.flag;
        // The 1 marks the bundle as present ahead of its contents. A null bundle throws at
        // writeToParcel before anything is sent.
        obtain.writeInt(1);
        bundle.writeToParcel(obtain, 0);
        obtain.writeStrongBinder(resultCallback);
        try {
            // Transaction code 3 selects completeUpdate on the remote side. Flag 1 is
            // IBinder.FLAG_ONEWAY, so no reply parcel is passed and the call does not wait for the
            // remote work.
            this.remote.transact(3, obtain, null, 1);
        } finally {
            obtain.recycle();
        }
    }

    @Override
    public final void getAppUpdateInfo(String packageName, Bundle bundle, AppUpdateCallback resultCallback) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        obtain.writeInterfaceToken("com.google.android.play.core.appupdate.protocol.IAppUpdateService");
        obtain.writeString(packageName);
        int flag = ParcelFlags.flag;
        obtain.writeInt(1);
        bundle.writeToParcel(obtain, 0);
        obtain.writeStrongBinder(resultCallback);
        try {
            // Code 2 selects getAppUpdateInfo, which is otherwise sent the same one-way way as
            // completeUpdate.
            this.remote.transact(2, obtain, null, 1);
        } finally {
            obtain.recycle();
        }
    }
}
