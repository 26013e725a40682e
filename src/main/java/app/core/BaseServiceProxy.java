/*
 * Base for client-side binder proxies: it keeps the remote binder and its interface descriptor,
 * and obtainParcel gives a parcel with that descriptor already written as the interface token,
 * ready for the call's arguments.
 */
package app.core;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

/**
 * Client side of a remote service interface: parcels for calls start with the interface token.
 */
public class BaseServiceProxy implements IInterface {
    public final IBinder remote;
    public final String descriptor;

    public BaseServiceProxy(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    /**
     * The caller owns the returned parcel and should recycle it after the transaction. The
     * descriptor must match the one the service side checks, or the service rejects the call.
     */
    public Parcel obtainParcel() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(descriptor);
        return parcel;
    }
}
