/*
 * Listens for the result of one purchase acknowledgement. On any response code other than OK (0),
 * it removes that purchase's token from the manager's acknowledgingTokens set, so the token no
 * longer counts as being acknowledged.
 */
package app.core;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

/**
 * Answer to BillingManager's acknowledge call: when it failed, the purchase's token is forgotten,
 * so the next purchases query acknowledges it again.
 */
public final class AcknowledgeCallback implements AcknowledgePurchaseResponseListener {
    public final int kind;
    public final BillingManager manager;
    public final Purchase purchase;

    public AcknowledgeCallback(int kind, BillingManager manager, Purchase purchase) {
        this.kind = kind;
        this.manager = manager;
        this.purchase = purchase;
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult result) {
        if (result.getResponseCode() != 0) {
            // Synchronizes on the manager object, so the removal from acknowledgingTokens is made
            // under that object's monitor.
            synchronized (manager) {
                manager.acknowledgingTokens.remove(purchase.getPurchaseToken());
            }
        }
    }
}
