/*
 * Exposes the stored remote binder as this side channel's binder.
 */
package app.core;

import android.os.IBinder;

public final class BinderProxy implements NotificationSideChannel {
    public IBinder remote;

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
