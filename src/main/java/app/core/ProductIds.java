package app.core;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The in-app products the app sells, and the product ids whose purchases are not signature
 * checked: Google Play's reserved test products.
 */
public final class ProductIds {
    public static final List<String> productIds = Collections.singletonList("com.alvomex.effects.pack1");
    public static final List<String> exemptIds = Arrays.asList("android.test.purchased", "android.test.canceled",
            "android.test.refunded", "android.test.item_unavailable");

    private ProductIds() {
    }
}
