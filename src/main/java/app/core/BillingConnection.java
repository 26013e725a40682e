/*
 * Holds the context a billing connection was made from and the bound service, and writes the
 * outcome of billing calls to the log with their response code and debug message.
 */
package app.core;

import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.BillingResult;

/**
 * A connection to the Play Store billing service: the context it was made from and the bound
 * service (null when not bound).
 */
public final class BillingConnection {
    public final Context context;
    public RemoteInterface service;

    public BillingConnection(Context context) {
        this.context = context;
    }

    /** Logs the result of a billing call (what: the call, reason: why it ended). */
    public void logResult(int what, int reason, BillingResult result) {
        Log.w("BillingClient", "Billing call " + what + " ended (" + reason + "): " + result.getResponseCode()
                + " " + result.getDebugMessage());
    }
}
