/*
 * Holds two class constants, both null here, and one context field that is assigned from outside.
 */
package app.core;

import android.content.Context;

/**
 * What BillingManager checks the billing service against: the app context it resolves the
 * service with, and the store package and bind action the resolved service must match. The two
 * expected values are hidden values that the first commit does not hold; while they are absent
 * no service matches, and billing setup is refused (-2043).
 */
public final class AppContextHolder {
    public static final String vendingPackage = null;
    public static final String billingBindAction = null;

    /**
     * Public and mutable; it stays null until something assigns it.
     */
    public Context context;
}
