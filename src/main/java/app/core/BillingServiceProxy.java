/*
 * Billing-service proxy: a BaseServiceProxy whose interface token is the in-app billing service
 * descriptor.
 */
package app.core;

import android.os.IBinder;

/**
 * Client side of the Play Store billing service.
 */
public class BillingServiceProxy extends BaseServiceProxy {
    public BillingServiceProxy(IBinder remote) {
        super(remote, "com.android.vending.billing.IInAppBillingService");
    }
}
