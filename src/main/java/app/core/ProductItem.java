/*
 * An immutable row value, built by ProductListViewModel from a product's details and its purchase
 * state; that builder never sets owned and pending both to true.
 */
package app.core;

import com.android.billingclient.api.SkuDetails;

/**
 * One row of the product list: the product's details and whether it is owned or its purchase is
 * pending.
 */
public final class ProductItem {
    public final SkuDetails sku;
    public final boolean owned;
    public final boolean pending;

    public ProductItem(SkuDetails sku, boolean owned, boolean pending) {
        this.sku = sku;
        this.owned = owned;
        this.pending = pending;
    }
}
