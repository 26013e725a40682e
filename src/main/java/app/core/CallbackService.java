/*
 * Remote binder interface with two calls, each taking a package name and a Bundle and reporting
 * back through the callback object passed in.
 */
package app.core;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface CallbackService extends IInterface {
    void requestInstall(String packageName, Bundle bundle, AppUpdateInstallCallback appUpdateInstallCallback)
            throws RemoteException;

    void requestInfo(String packageName, Bundle bundle, AppUpdateCallback appUpdateCallback)
            throws RemoteException;
}
