/*
 * Sorts SkuDetails by product id using String.compareTo, which compares character by character, so
 * "pro10" sorts before "pro2".
 */
package app.core;

import com.android.billingclient.api.SkuDetails;

import java.util.Comparator;

/**
 * Orders product details by product id.
 */
public final class SkuDetailsComparator implements Comparator<SkuDetails> {
    public final int kind;

    public SkuDetailsComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(SkuDetails first, SkuDetails second) {
        return first.getSku().compareTo(second.getSku());
    }
}
