/*
 * Constant lists: one product id on sale and an empty exempt list. Both come from Collections
 * factories, so adding to either one throws.
 */
package app.core;

import java.util.Collections;
import java.util.List;

/**
 * The in-app products the app sells, and the product ids whose purchases are not signature
 * checked (none: the first commit names the list but not its entries).
 */
public final class ProductIds {
    public static final List<String> productIds = Collections.singletonList("com.alvomex.effects.pack1");
    public static final List<String> exemptIds = Collections.emptyList();

    private ProductIds() {
    }
}
