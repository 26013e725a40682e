/*
 * Binder proxy that adds nothing to BinderProxyBase and only passes its binder, string and number
 * through.
 */
package app.core;

import android.os.IBinder;

public final class RemoteServiceProxy2 extends BinderProxyBase {
    public RemoteServiceProxy2(final IBinder binder, final String s, final int n) {
        super(binder, s, n);
    }
}
