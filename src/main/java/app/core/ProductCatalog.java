/*
 * A singleton created on first use that holds its own copy of the product id list, so changes to
 * entries leave ProductIds untouched.
 */
package app.core;

import java.util.ArrayList;

/**
 * The in-app products on offer (their product ids).
 */
public final class ProductCatalog {
    private static ProductCatalog instance;

    public final ArrayList<String> entries = new ArrayList<>(ProductIds.productIds);

    private ProductCatalog() {
    }

    /**
     * Synchronized, so two threads calling it for the first time still create only one instance.
     */
    public static synchronized ProductCatalog getInstance() {
        if (instance == null) {
            instance = new ProductCatalog();
        }
        return instance;
    }
}
