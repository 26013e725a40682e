package app.core;

import com.android.billingclient.api.BillingResult;

/**
 * Single-method callback that is handed a BillingResult.
 */
public interface ResultListener {
	void onResult(BillingResult result);
}
