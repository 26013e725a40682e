/*
 * Abstract holder that passes null to its BinderStub parent and exposes a zero DEFAULT_INDEX
 * constant.
 */
package app.core;

public abstract class BaseViewHolder extends BinderStub implements Bindable {
    public static final int DEFAULT_INDEX;

    static {
        DEFAULT_INDEX = 0;
    }

    protected BaseViewHolder() {
        super(null);
    }
}
