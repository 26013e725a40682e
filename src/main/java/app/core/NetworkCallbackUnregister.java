/*
 * Provider whose run unregisters a fixed network callback from a ConnectivityManager, but only
 * while networkState.connected is true. It returns Unit.INSTANCE in either case. The state, the
 * manager and the callback are all set at construction, so each instance undoes one registration.
 */
package app.core;

import android.net.ConnectivityManager;

public final class NetworkCallbackUnregister implements Provider {
   public final NetworkState networkState;
   public final ConnectivityManager connectivityManager;
   public final NetworkCallbackImpl networkCallback;

   public NetworkCallbackUnregister(NetworkState networkState, ConnectivityManager connectivityManager, NetworkCallbackImpl networkCallback) {
      this.networkState = networkState;
      this.connectivityManager = connectivityManager;
      this.networkCallback = networkCallback;
   }

   @Override
   public final Object run() {
      if (this.networkState.connected) {
         NetworkHelper.getInstance();
         int flags = NetworkConstants.flags;
         this.connectivityManager.unregisterNetworkCallback(this.networkCallback);
      }

      return Unit.INSTANCE;
   }
}
