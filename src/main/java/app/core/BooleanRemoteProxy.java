/*
 * Client-side proxy that sends transaction code 7 and reads one int from the reply as a boolean.
 */
package app.core;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Remote proxy that queries a boolean flag.
 */
public final class BooleanRemoteProxy extends BillingProxy implements FlagQueryService {
    public boolean queryFlag() throws RemoteException {
        Parcel r = this.transact(this.obtainData(), 7);
        int v = ParcelReader.state;
        // Any nonzero int reads as true.
        boolean result = r.readInt() != 0;
        r.recycle();
        return result;
    }

    public BooleanRemoteProxy(IBinder iBinder, String name, int version) {
        super(iBinder, name, version);
    }
}
