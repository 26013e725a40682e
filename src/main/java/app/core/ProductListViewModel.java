/*
 * Keeps errors, a live list of product rows, in step with the billing manager by rebuilding it
 * whenever the product details or the purchases change.
 */
package app.core;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.ViewModel;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The product screen's model: the app's billing manager, and the product rows (errors) made from
 * its product details and the purchases of each product.
 */
public final class ProductListViewModel extends ViewModel {
    public final BillingManager billingManager = ServiceHub.instance;
    public final MediatorLiveData<List<ProductItem>> errors = new MediatorLiveData<>();

    public ProductListViewModel() {
        // A change in either source rebuilds the whole list from both current values, so the rows
        // stay consistent whichever update arrives first.
        errors.addSource(billingManager.skuDetailsFlow, value -> update());
        errors.addSource(billingManager.purchasesByProduct, value -> update());
    }

    /** One row per product, in the order of the details; state 1 is owned, state 2 pending. */
    private void update() {
        Map details = (Map) billingManager.skuDetailsFlow.getValue();
        Map purchases = (Map) billingManager.purchasesByProduct.getValue();
        ArrayList<ProductItem> items = new ArrayList<>();
        // Until details arrive, the list is set to empty rather than left unset.
        if (details != null) {
            for (Object value : details.values()) {
                SkuDetails sku = (SkuDetails) value;
                Purchase purchase = purchases == null ? null : (Purchase) purchases.get(sku.getSku());
                // A product without a purchase gets state 0, so it is neither owned nor pending.
                int state = purchase == null ? 0 : purchase.getPurchaseState();
                items.add(new ProductItem(sku, state == 1, state == 2));
            }
        }
        errors.setValue(items);
    }
}
