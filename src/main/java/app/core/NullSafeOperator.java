/*
 * Passes each value through unchanged after Checks.checkNotNull, otherwise building on
 * BaseTransform through the given Builder.
 */
package app.core;

public final class NullSafeOperator extends BaseTransform {

    @Override
    public final ts getDispatcher() {
        return i40.k;
    }

    @Override
    public final Object checkValue(Object obj) {
        Checks.checkNotNull(obj);
        return obj;
    }

    public NullSafeOperator(Builder builder) {
        super(builder);
    }
}
